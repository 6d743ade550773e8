package app.refresh.constant;

/**
 * How a refresh header or footer moves while the content is pulled.
 */
public enum SpinnerStyle {
    Translate,
    Scale,
    FixedBehind,
    FixedFront,
    MatchLayout
}
