/*
 * An immutable statistics record built through its Builder. The builder carries the defaults
 * (sample and value 1, time 0, strings null), and build copies its public fields into a new item.
 * The valid flag chosen in the constructor decides whether the setters take effect and whether
 * commit hands the built item to StatisticsManager.recordItem. StatisticsDAO writes these fields
 * as table columns and rebuilds items from rows.
 */
package com.meltavex.estate.deprecate.statisticsLog;

public class StatisticsItem {
    public final String tag = "StatisticsItem";
    private String identifier;
    /**
     * Boxed, so it is null if the builder received a null time.
     */
    private Long time;
    /**
     * 默认为1
     */
    private int sample;
    private int value;
    private String extra1;
    private String extra2;
    private String extra3;
    private String extra4;
    private String extra5;
    private String expand;

    public String getExpand() {
        return expand;
    }

    public String getExtra1() {
        return extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public String getExtra3() {
        return extra3;
    }

    public String getExtra4() {
        return extra4;
    }

    public String getExtra5() {
        return extra5;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getSample() {
        return sample;
    }

    public Long getTime() {
        return time;
    }

    public int getValue() {
        return value;
    }

    private StatisticsItem(Builder builder) {
        super();
        this.identifier = builder.identifier;
        this.time = builder.time;
        this.sample = builder.sample;
        this.value = builder.value;
        this.extra1 = builder.extra1;
        this.extra2 = builder.extra2;
        this.extra3 = builder.extra3;
        this.extra4 = builder.extra4;
        this.extra5 = builder.extra5;
        this.expand = builder.expand;
    }

    public static class Builder {

        /**
         * The StatisticsItem constructor reads these public fields directly, and they can be
         * assigned without going through the valid check.
         */
        public Long time = 0L;
        public String identifier = null;
        public int sample = 1;
        public int value = 1;
        public String extra1 = null;
        public String extra2 = null;
        public String extra3 = null;
        public String extra4 = null;
        public String extra5 = null;
        public String expand = null;
        /**
         * Defaults to false; only the three-argument constructor can set it.
         */
        private boolean valid = false;

        /**
         * Leaves valid false, so every setter below changes nothing and commit records nothing;
         * only build has an effect.
         */
        public Builder(Long time, String identifier) {
            this.time = time;
            this.identifier = identifier;
        }
        /**
         * With valid false the time and identifier arguments are dropped as well, leaving time 0
         * and identifier null, and every setter and commit does nothing.
         */
        public Builder(Long time, String identifier,boolean valid){
            if(valid){
                this.time = time;
                this.identifier = identifier;
            }
            this.valid = valid;
        }

        public Builder setExpand(String expand) {
            if(valid){
                this.expand = expand;
            }
            return this;
        }

        public Builder setExtra1(String extra1) {
            if(valid){
                this.extra1 = extra1;
            }
            return this;
        }

        public Builder setExtra2(String extra2) {
            if(valid){
                this.extra2 = extra2;
            }
            return this;
        }

        public Builder setExtra3(String extra3) {
            if(valid){
                this.extra3 = extra3;
            }
            return this;
        }

        public Builder setExtra4(String extra4) {
            if(valid){
                this.extra4 = extra4;
            }
            return this;
        }

        public Builder setExtra5(String extra5) {
            if(valid){
                this.extra5 = extra5;
            }
            return this;
        }

        public Builder setSample(int sample) {
            if(valid){
                this.sample = sample;
            }
            return this;
        }

        public Builder setValue(int value) {
            if(valid){
                this.value = value;
            }

            return this;
        }
        /**
         * Works whatever valid is, copying whatever the fields hold at that moment.
         */
        public StatisticsItem build() {
            return new StatisticsItem(this);
        }
        /**
         * A builder not created with valid true records nothing; a valid builder can be committed
         * repeatedly, and each call records a new item.
         */
        public void commit() {
            if(valid){
                StatisticsManager.recordItem(build());
            }
        }
    }

}
