package home;

import com.airbnb.lottie.LottieComposition;

/**
 * The home banner's Lottie animations, kept once loaded so later binds show them without parsing
 * the assets again. Null until the load finishes.
 */
public class CompositionCache {
    public static LottieComposition introComposition;
    public static LottieComposition defaultComposition;
    public static LottieComposition clickComposition;
    public static LottieComposition fastClickComposition;
}
