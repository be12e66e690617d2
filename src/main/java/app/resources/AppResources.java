/*
 * Groups fixed int constants into nested holder classes, each constant named after the exact
 * number it holds, and in StyleableIds adds int arrays with index constants into them. The plain
 * constants are compile-time constants that Java inlines into any class using them, so changing
 * one needs those classes recompiled; the arrays are built when StyleableIds is initialized and
 * are read at runtime. Several array entries repeat AttrIds values, linking the two groups.
 */
package app.resources;

/**
 * Class for accessing application resources
 */
public final class AppResources {
	/**
	 * Private constructor keeps the outer class from being instantiated, and each nested holder
	 * repeats the pattern, so all access goes through static fields.
	 */
	private AppResources() {
	}

	/**
	 * Every constant here reappears as an entry in one of the StyleableIds arrays, so changing a
	 * value here without changing the matching array entry breaks that link.
	 */
	public static final class AttrIds {
		/**
		 * A name and its value must change together, because the name spells out the number and is
		 * its only label; a mismatch would point readers at the wrong value. This one is
		 * FIVE_ATTRS[3].
		 */
		public static final int ATTR_2130968623 = 2130968623;

		/**
		 * Together with 2130969079, 2130969080, 2130969081 and 2130969804 this value fills
		 * TEN_ATTRS indexes 5 through 9, after the five smaller entries.
		 */
		public static final int ATTR_2130969070 = 2130969070;

		/**
		 * This and the next five constants, 2130969072 through 2130969077, occupy SEVEN_ATTRS
		 * indexes 0 to 5 in the same order.
		 */
		public static final int ATTR_2130969072 = 2130969072;

		public static final int ATTR_2130969073 = 2130969073;

		public static final int ATTR_2130969074 = 2130969074;

		public static final int ATTR_2130969075 = 2130969075;

		public static final int ATTR_2130969076 = 2130969076;

		public static final int ATTR_2130969077 = 2130969077;

		public static final int ATTR_2130969079 = 2130969079;

		public static final int ATTR_2130969080 = 2130969080;

		public static final int ATTR_2130969081 = 2130969081;

		public static final int ATTR_2130969804 = 2130969804;

		private AttrIds() {}
	}

	/**
	 * None of the four values here, nor any in the holders below, appears in a StyleableIds array,
	 * so they stand apart from the index scheme.
	 */
	public static final class ColorIds {
		public static final int COLOR_2131100294 = 2131100294;
		public static final int COLOR_2131100295 = 2131100295;
		public static final int COLOR_2131100311 = 2131100311;
		public static final int COLOR_2131100313 = 2131100313;

		private ColorIds() {}
	}

	public static final class DimenIds {
		public static final int DIMEN_2131165272 = 2131165272;
		public static final int DIMEN_2131165273 = 2131165273;
		public static final int DIMEN_2131165274 = 2131165274;
		public static final int DIMEN_2131165275 = 2131165275;
		public static final int DIMEN_2131165276 = 2131165276;
		public static final int DIMEN_2131165277 = 2131165277;
		public static final int DIMEN_2131165278 = 2131165278;
		public static final int DIMEN_2131165904 = 2131165904;
		public static final int DIMEN_2131165905 = 2131165905;
		public static final int DIMEN_2131165906 = 2131165906;
		public static final int DIMEN_2131165907 = 2131165907;
		public static final int DIMEN_2131165908 = 2131165908;
		public static final int DIMEN_2131165909 = 2131165909;
		public static final int DIMEN_2131165910 = 2131165910;
		public static final int DIMEN_2131165911 = 2131165911;
		public static final int DIMEN_2131165912 = 2131165912;
		public static final int DIMEN_2131165913 = 2131165913;
		public static final int DIMEN_2131165914 = 2131165914;
		public static final int DIMEN_2131165915 = 2131165915;
		public static final int DIMEN_2131165916 = 2131165916;
		public static final int DIMEN_2131165917 = 2131165917;
		public static final int DIMEN_2131165918 = 2131165918;

		private DimenIds() {}
	}

	public static final class DrawableIds {
		public static final int DRAWABLE_2131231210 = 2131231210;
		public static final int DRAWABLE_2131231211 = 2131231211;
		public static final int DRAWABLE_2131231212 = 2131231212;
		public static final int DRAWABLE_2131231213 = 2131231213;
		public static final int DRAWABLE_2131231214 = 2131231214;
		public static final int DRAWABLE_2131231215 = 2131231215;
		public static final int DRAWABLE_2131231216 = 2131231216;
		public static final int DRAWABLE_2131231217 = 2131231217;
		public static final int DRAWABLE_2131231218 = 2131231218;
		public static final int DRAWABLE_2131231219 = 2131231219;
		public static final int DRAWABLE_2131231220 = 2131231220;
		public static final int DRAWABLE_2131231221 = 2131231221;

		private DrawableIds() {}
	}

	public static final class IdIds {
		public static final int ID_2131361852 = 2131361852;

		public static final int ID_2131361854 = 2131361854;

		public static final int ID_2131361855 = 2131361855;

		public static final int ID_2131361862 = 2131361862;

		public static final int ID_2131361863 = 2131361863;

		public static final int ID_2131361898 = 2131361898;

		public static final int ID_2131361916 = 2131361916;

		public static final int ID_2131362029 = 2131362029;

		public static final int ID_2131362211 = 2131362211;

		public static final int ID_2131362233 = 2131362233;

		public static final int ID_2131362237 = 2131362237;

		public static final int ID_2131362257 = 2131362257;

		public static final int ID_2131362267 = 2131362267;

		public static final int ID_2131362298 = 2131362298;

		public static final int ID_2131362299 = 2131362299;

		public static final int ID_2131362403 = 2131362403;

		public static final int ID_2131362406 = 2131362406;

		public static final int ID_2131362431 = 2131362431;

		public static final int ID_2131362432 = 2131362432;

		public static final int ID_2131362517 = 2131362517;

		public static final int ID_2131362519 = 2131362519;

		public static final int ID_2131362644 = 2131362644;

		public static final int ID_2131362645 = 2131362645;

		public static final int ID_2131362646 = 2131362646;

		public static final int ID_2131362650 = 2131362650;

		public static final int ID_2131362651 = 2131362651;

		public static final int ID_2131362682 = 2131362682;

		public static final int ID_2131362684 = 2131362684;

		private IdIds() {}
	}

	public static final class IntegerIds {
		public static final int INTEGER_2131427390 = 2131427390;

		private IntegerIds() {}
	}

	public static final class LayoutIds {
		public static final int LAYOUT_2131558555 = 2131558555;
		public static final int LAYOUT_2131558556 = 2131558556;
		public static final int LAYOUT_2131558605 = 2131558605;
		public static final int LAYOUT_2131558606 = 2131558606;
		public static final int LAYOUT_2131558610 = 2131558610;
		public static final int LAYOUT_2131558611 = 2131558611;

		private LayoutIds() {}
	}

	public static final class StringIds {
		public static final int STRING_2131952049 = 2131952049;

		private StringIds() {}
	}

	public static final class StyleIds {
		public static final int STYLE_2132017624 = 2132017624;
		public static final int STYLE_2132017625 = 2132017625;
		public static final int STYLE_2132017627 = 2132017627;
		public static final int STYLE_2132017630 = 2132017630;
		public static final int STYLE_2132017632 = 2132017632;
		public static final int STYLE_2132017997 = 2132017997;
		public static final int STYLE_2132017998 = 2132017998;

		private StyleIds() {}
	}

	/** Attribute sets and the index of each attribute within its set. */
	public static final class StyleableIds {
		/**
		 * FIVE_ATTRS_k equals k, the position within FIVE_ATTRS, so FIVE_ATTRS[FIVE_ATTRS_3]
		 * yields 2130968623, the value of AttrIds.ATTR_2130968623.
		 */
		public static final int FIVE_ATTRS_0 = 0;

		public static final int FIVE_ATTRS_1 = 1;

		public static final int FIVE_ATTRS_2 = 2;

		public static final int FIVE_ATTRS_3 = 3;

		public static final int FIVE_ATTRS_4 = 4;

		/**
		 * Seven index constants cover all of SEVEN_ATTRS; index 6 holds 2130969078, the only entry
		 * of that array not among the AttrIds values.
		 */
		public static final int SEVEN_ATTRS_0 = 0;

		public static final int SEVEN_ATTRS_1 = 1;

		public static final int SEVEN_ATTRS_2 = 2;

		public static final int SEVEN_ATTRS_3 = 3;

		public static final int SEVEN_ATTRS_4 = 4;

		public static final int SEVEN_ATTRS_5 = 5;

		public static final int SEVEN_ATTRS_6 = 6;

		/**
		 * Indexes 0 to 4 of TEN_ATTRS hold the five smaller values and 5 to 9 the AttrIds values,
		 * so TEN_ATTRS[TEN_ATTRS_9] is 2130969804.
		 */
		public static final int TEN_ATTRS_0 = 0;

		public static final int TEN_ATTRS_1 = 1;

		public static final int TEN_ATTRS_2 = 2;

		public static final int TEN_ATTRS_3 = 3;

		public static final int TEN_ATTRS_4 = 4;

		public static final int TEN_ATTRS_5 = 5;

		public static final int TEN_ATTRS_6 = 6;

		public static final int TEN_ATTRS_7 = 7;

		public static final int TEN_ATTRS_8 = 8;

		public static final int TEN_ATTRS_9 = 9;

		/**
		 * Twelve constants, 0 through 11, one per TWELVE_ATTRS entry; none of that array's values
		 * is an AttrIds value.
		 */
		public static final int TWELVE_ATTRS_0 = 0;

		public static final int TWELVE_ATTRS_1 = 1;

		public static final int TWELVE_ATTRS_2 = 2;

		public static final int TWELVE_ATTRS_3 = 3;

		public static final int TWELVE_ATTRS_4 = 4;

		public static final int TWELVE_ATTRS_5 = 5;

		public static final int TWELVE_ATTRS_6 = 6;

		public static final int TWELVE_ATTRS_7 = 7;

		public static final int TWELVE_ATTRS_8 = 8;

		public static final int TWELVE_ATTRS_9 = 9;

		public static final int TWELVE_ATTRS_10 = 10;

		public static final int TWELVE_ATTRS_11 = 11;

		/**
		 * TWO_ATTRS has only two entries, so only 0 and 1 are valid indexes; anything higher
		 * throws ArrayIndexOutOfBoundsException.
		 */
		public static final int TWO_ATTRS_0 = 0;

		public static final int TWO_ATTRS_1 = 1;
		/**
		 * Each array is in ascending numeric order and its index constants follow that order, so
		 * inserting, removing or reordering an entry shifts every later index constant for the set
		 * and all of them must be renumbered together. FIVE_ATTRS and TWO_ATTRS both begin with
		 * 16843173.
		 */
		public static final int[] FIVE_ATTRS = {16843173, 16843551, 16844359, 2130968623, 2130969181};
		public static final int[] SEVEN_ATTRS = {2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078};
		public static final int[] TEN_ATTRS = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969070, 2130969079, 2130969080, 2130969081, 2130969804};
		public static final int[] TWELVE_ATTRS = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
		public static final int[] TWO_ATTRS = {16843173, 16844052};

		private StyleableIds() {}
	}
}
