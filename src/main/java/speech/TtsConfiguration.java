/*
 * Holds voice settings (voice name, voice type, pitch, volume, speed) that have no setters once
 * built, and a nested Builder that collects them. The private constructor means instances come
 * only from Builder.build(), which copies the builder's current values through the builder's
 * private static accessors. Setter calls made on the builder afterwards do not change
 * configurations already built. The builder starts from fixed defaults, so any setting left unset
 * keeps that default.
 */
package speech;

public class TtsConfiguration {
    private String voiceName;  //音色名称
    private String voiceType;//音色体系
    private int audioPitch; //pitch
    private int audioVolume;//volume
    private int speed;

    /**
     * Reads each value through the builder's static accessors, which this outer class may call
     * because private members of a nested class are visible to it.
     */
    private TtsConfiguration(Builder builder) {
        voiceName = builder.getVoiceName(builder);
        voiceType = builder.getVoiceType(builder);
        audioPitch = builder.getAudioPitch(builder);
        audioVolume = builder.getAudioVolume(builder);
        speed = builder.getSpeed(builder);
    }

    public int getAudioPitch() {
        return audioPitch;
    }

    public int getAudioVolume() {
        return audioVolume;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public int getSpeed() {
        return speed;
    }

    public String getVoiceType() {
        return voiceType;
    }

    @Override
    public String toString() {
        // The labels here are mTtsName, mTtsType and so on, not the field names, so anything
        // matching on logged text must use these labels.
        return "VolcengineTTSConfiguration{" +
                "mTtsName='" + voiceName + '\'' +
                ", mTtsType='" + voiceType + '\'' +
                ", mTtsAudioPitch=" + audioPitch +
                ", mTtsAudioVolume=" + audioVolume +
                ", mTtsSpeed=" + speed +
                '}';
    }

    public static class Builder {
        private String voiceName; //音色名称
        private String voiceType;//音色体系
        private int audioPitch; //pitch
        private int audioVolume;//volume
        private int speed;


        /**
         * This constructor is package-private, so only code in package speech can start a builder.
         * The defaults below apply to every field the caller never sets.
         */
        Builder() {
            voiceName = "甜美桃子";
            voiceType = "zh_female_tianmeitaozi_mars_bigtts";
            audioPitch = 10;//音调
            audioVolume = 10;//音量
            speed = 6;//语速
        }

        /**
         * None of the setters check ranges: any int is stored as given and reaches the built
         * configuration unchanged.
         */
        public Builder setAudioPitch(int pitch) {
            audioPitch = pitch;
            return this;
        }

        public Builder setAudioVolume(int volume) {
            audioVolume = volume;
            return this;
        }

        public Builder setVoiceName(String name) {
            voiceName = name;
            return this;
        }

        public Builder setSpeed(int speed) {
            this.speed = speed;
            return this;
        }

        public Builder setVoiceType(String type) {
            voiceType = type;
            return this;
        }

        public TtsConfiguration build() {
            return new TtsConfiguration(this);
        }

        private static int getAudioPitch(Builder builder) {
            return builder.audioPitch;
        }

        private static int getAudioVolume(Builder builder) {
            return builder.audioVolume;
        }

        private static String getVoiceName(Builder builder) {
            return builder.voiceName;
        }

        private static int getSpeed(Builder builder) {
            return builder.speed;
        }

        private static String getVoiceType(Builder builder) {
            return builder.voiceType;
        }
    }
}
