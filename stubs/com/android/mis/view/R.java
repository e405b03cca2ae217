// Stand-in for the app-wall ad SDK's lost id holder of its views built in code; the values MainActivity's
// literals use are kept (0x08765400 ...).
package com.android.mis.view;

public final class R {
    public static final class id {
        public static final int ImageList = 141972480;
        public static final int CloseButton = 141972481;
        public static final int Indicator = 141972482;
        public static final int Image = 141972483;
        public static final int AdTip = 141972484;
        public static final int TryNowBtn = 141972485;
        public static final int MaskLayout = 141972486;
        public static final int ImageLayout = 141972487;
        public static final int GridItem = 141972488;
        public static final int AppIcon = 141972489;
        public static final int Title = 141972490;
        public static final int AppItem = 141972491;
        public static final int SC_Icon = 141972492;
        public static final int AdTitle = 141972493;
        public static final int AdDesc = 141972494;
        public static final int InstallBtn = 141972495;
        public static final int SC_LAYOUT = 141972496;
        public static final int launcher_grid = 141972497;
        public static final int SC_CLOSE_BTN_TEXT = 141972498;
        // MainActivity.onClick closes the wall on this id
        public static final int SC_CLOSE_BTN = 292967425;
    }
}
