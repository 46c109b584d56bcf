package com.q42.android.scrollingimageview;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int[] ParallaxView;
        public static final int ParallaxView_randomness = 0;
        public static final int ParallaxView_sceneLength = 1;
        public static final int ParallaxView_speed = 2;
        public static final int ParallaxView_src = 3;

        static {
            ParallaxView = new int[]{2130969012, 2130969019, 2130969045, 2130969050};
        }

        private styleable() {
        }
    }

    public static final class attr {
        public static final int randomness = 2130969012;
        public static final int sceneLength = 2130969019;
        public static final int speed = 2130969045;
        public static final int src = 2130969050;

        private attr() {
        }
    }
}
