/*
 * Maps a tab index to which of two tab icons shows as selected.
 */
package app.core;

import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TabSwitcher {

    public static final Companion companion = new Companion((DefaultConstructorMarker) null);

    public enum Tab {
        PROFILE(0),
        HOME(1),
        STORE(2);

        private final int value;

        public final int getValue() {
            return this.value;
        }


        Tab(int value) {
            this.value = value;
        }
    }

    public static final class Companion {

        /**
         * Both views are cleared first, then at most one is selected: 0 selects the profile view,
         * 2 the store view, and 1 (HOME) leaves both unselected.
         */
        public final void selectTab(int tabIndex, View profileImageView, View storeImageView) {
            profileImageView.setSelected(false);
            storeImageView.setSelected(false);
            // The index is the enum's ordinal, not getValue, and an index outside 0 to 2 throws.
            Tab currentSelectedTab = Tab.values()[tabIndex];
            if (currentSelectedTab == Tab.STORE) {
                storeImageView.setSelected(true);
            } else if (currentSelectedTab == Tab.PROFILE) {
                profileImageView.setSelected(true);
            }

        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
