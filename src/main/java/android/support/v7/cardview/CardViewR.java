/*
 * Holds integer resource constants for a card view, grouped by resource kind: a styleable
 * attribute array with an index constant for each slot, plus style, dimension, color and attribute
 * ids. The index constants are positions in the CardView array and are used to read values out of
 * a TypedArray obtained with it. From index 2 onward the array holds the CardViewAttr values in
 * the same order, except cardViewStyle.
 */
package android.support.v7.cardview;

public final class CardViewR {
	
	/**
	 * Pairs the attribute array with named positions in it.
	 */
	public static final class CardViewStyleable{
		/**
		 * Each index constant below points into this array, so the order of the entries must not
		 * change without changing those constants too.
		 */
		public static final int[] CardView= {
			0x0101013F, 0x01010140, 0x7F03006B, 0x7F03006C,
			0x7F03006D, 0x7F03006E, 0x7F03006F, 0x7F030070,
			0x7F0300C9, 0x7F0300CA, 0x7F0300CB, 0x7F0300CC,
			0x7F0300CD
		};
		/**
		 * For example, reading the corner radius from a TypedArray obtained with CardView uses
		 * index 3, whose slot holds the same value as CardViewAttr.cardCornerRadius.
		 */
		public static final int CardView_android_minWidth = 0;
		public static final int CardView_android_minHeight = 1;
		public static final int CardView_cardBackgroundColor = 2;
		public static final int CardView_cardCornerRadius = 3;
		public static final int CardView_cardElevation = 4;
		public static final int CardView_cardMaxElevation = 5;
		public static final int CardView_cardPreventCornerOverlap = 6;
		public static final int CardView_cardUseCompatPadding = 7;
		public static final int CardView_contentPadding = 8;
		public static final int CardView_contentPaddingBottom = 9;
		public static final int CardView_contentPaddingLeft = 10;
		public static final int CardView_contentPaddingRight = 11;
		public static final int CardView_contentPaddingTop = 12;
	}
	
	/**
	 * Style resource ids.
	 */
	public static final class CardViewStyle{
        public static final int CardView = 0x7f0f00c1;
        public static final int CardView_Dark = 0x7f0f00c2;
        public static final int CardView_Light = 0x7f0f00c3;
        public static final int Base_CardView = 0x7f0f000c;
	}
	
	/**
	 * Dimension resource ids.
	 */
	public static final class CardViewDimen{
        public static final int cardview_default_elevation = 0x7f060056;
        public static final int cardview_default_radius = 0x7f060057;
        public static final int cardview_compat_inset_shadow = 0x7f060055;
	}
	
	/**
	 * Color resource ids.
	 */
	public static final class CardViewColor{
        public static final int cardview_dark_background = 0x7f05002b;
        public static final int cardview_light_background = 0x7f05002c;
        public static final int cardview_shadow_end_color = 0x7f05002d;
        public static final int cardview_shadow_start_color = 0x7f05002e;
	}
	
	/**
	 * Attribute ids. Every one of them except cardViewStyle also appears in the CardView array.
	 */
	public static final class CardViewAttr{
		public static final int cardBackgroundColor = 0x7f03006b;
        public static final int cardCornerRadius = 0x7f03006c;
        public static final int cardElevation = 0x7f03006d;
        public static final int cardMaxElevation = 0x7f03006e;
        public static final int cardPreventCornerOverlap = 0x7f03006f;
        public static final int cardUseCompatPadding = 0x7f030070;
        /**
         * This is the only attribute here with no slot in the CardView array, so it cannot be read
         * through the index constants.
         */
        public static final int cardViewStyle = 0x7f030071;
        public static final int contentPadding = 0x7f0300c9;
        public static final int contentPaddingBottom = 0x7f0300ca;
        public static final int contentPaddingLeft = 0x7f0300cb;
        public static final int contentPaddingRight = 0x7f0300cc;
        public static final int contentPaddingTop = 0x7f0300cd;
	}
}
