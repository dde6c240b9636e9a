package com.coder.ccsdy.activity;

/**
 * This file is an excerpt of the R class. It holds the styleable index constants and their
 * attribute-id arrays for the custom view attributes; the rest of the class lives in other parts.
 */
public final class R {

	public static final class styleable {
		// SlidingMenu
		public static final int[] SlidingMenu = { 0x7f010000, 0x7f010001,
				0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
				0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
				0x7f01000c, 0x7f01000d };
		public static final int SlidingMenu_mode = 0;
		public static final int SlidingMenu_viewAbove = 1;
		public static final int SlidingMenu_viewBehind = 2;
		public static final int SlidingMenu_behindOffset = 3;
		public static final int SlidingMenu_behindWidth = 4;
		public static final int SlidingMenu_behindScrollScale = 5;
		public static final int SlidingMenu_touchModeAbove = 6;
		public static final int SlidingMenu_touchModeBehind = 7;
		public static final int SlidingMenu_shadowDrawable = 8;
		public static final int SlidingMenu_shadowWidth = 9;
		public static final int SlidingMenu_fadeEnabled = 10;
		public static final int SlidingMenu_fadeDegree = 11;
		public static final int SlidingMenu_selectorEnabled = 12;
		public static final int SlidingMenu_selectorDrawable = 13;

		// RoundProgressBar
		public static final int[] RoundProgressBar = { 0x7f01001f, 0x7f010020,
				0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025,
				0x7f010026 };
		public static final int RoundProgressBar_roundColor = 0;
		public static final int RoundProgressBar_roundProgressColor = 1;
		public static final int RoundProgressBar_roundWidth = 2;
		public static final int RoundProgressBar_textColor = 3;
		public static final int RoundProgressBar_textSize = 4;
		public static final int RoundProgressBar_max = 5;
		public static final int RoundProgressBar_textIsDisplayable = 6;
		public static final int RoundProgressBar_style = 7;

		// FlowLayout
		public static final int[] FlowLayout = { 0x7f01000e, 0x7f01000f,
				0x7f010010 };
		public static final int FlowLayout_horizontalSpacing = 0;
		public static final int FlowLayout_verticalSpacing = 1;
		public static final int FlowLayout_numColumns = 2;

		// FlowLayout_LayoutParams
		public static final int[] FlowLayout_LayoutParams = { 0x7f010011,
				0x7f010012 };
		public static final int FlowLayout_LayoutParams_layout_breakLine = 0;
		public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 1;

		// PagerSlidingTabStrip
		public static final int[] PagerSlidingTabStrip = { 0x7f010013,
				0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
				0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d,
				0x7f01001e };
		public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
		public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
		public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
		public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
		public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
		public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
		public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
		public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
		public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
		public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
		public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
		public static final int PagerSlidingTabStrip_selectedTabTextColor = 11;

		// PullToRefresh
		public static final int[] PullToRefresh = { 0x7f010031, 0x7f010032,
				0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037,
				0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c,
				0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041,
				0x7f010042, 0x7f010043 };
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		public static final int PullToRefresh_ptrDrawableTop = 17;
		public static final int PullToRefresh_ptrDrawableBottom = 18;

		// RoundedImageView
		public static final int[] RoundedImageView = { 0x0101011d, 0x7f01004a,
				0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e };
		public static final int RoundedImageView_android_scaleType = 0;
		public static final int RoundedImageView_corner_radius = 1;
		public static final int RoundedImageView_border_width = 2;
		public static final int RoundedImageView_border_color = 3;
		public static final int RoundedImageView_mutate_background = 4;
		public static final int RoundedImageView_oval = 5;

		// FancyCoverFlow
		public static final int[] FancyCoverFlow = { 0x7f010044, 0x7f010045,
				0x7f010046, 0x7f010047, 0x7f010048, 0x7f010049 };
		public static final int FancyCoverFlow_unselectedAlpha = 0;
		public static final int FancyCoverFlow_unselectedSaturation = 1;
		public static final int FancyCoverFlow_unselectedScale = 2;
		public static final int FancyCoverFlow_maxRotation = 3;
		public static final int FancyCoverFlow_scaleDownGravity = 4;
		public static final int FancyCoverFlow_actionDistance = 5;

		// FloatingActionButton
		public static final int[] FloatingActionButton = { 0x7f01004f,
				0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053, 0x7f010054,
				0x7f010055 };
		public static final int FloatingActionButton_fab_colorPressed = 0;
		public static final int FloatingActionButton_fab_colorDisabled = 1;
		public static final int FloatingActionButton_fab_colorNormal = 2;
		public static final int FloatingActionButton_fab_icon = 3;
		public static final int FloatingActionButton_fab_size = 4;
		public static final int FloatingActionButton_fab_title = 5;
		public static final int FloatingActionButton_fab_stroke_visible = 6;

		// FloatingActionsMenu
		public static final int[] FloatingActionsMenu = { 0x7f010057,
				0x7f010058, 0x7f010059, 0x7f01005a, 0x7f01005b, 0x7f01005c,
				0x7f01005d, 0x7f01005e };
		public static final int FloatingActionsMenu_fab_addButtonColorPressed = 0;
		public static final int FloatingActionsMenu_fab_addButtonColorNormal = 1;
		public static final int FloatingActionsMenu_fab_addButtonSize = 2;
		public static final int FloatingActionsMenu_fab_addButtonPlusIconColor = 3;
		public static final int FloatingActionsMenu_fab_addButtonStrokeVisible = 4;
		public static final int FloatingActionsMenu_fab_labelStyle = 5;
		public static final int FloatingActionsMenu_fab_labelsPosition = 6;
		public static final int FloatingActionsMenu_fab_expandDirection = 7;

		// ArcMenu
		public static final int[] ArcMenu = { 0x7f010027, 0x7f010028 };
		public static final int ArcMenu_position = 0;
		public static final int ArcMenu_radius = 1;

		// AddFloatingActionButton
		public static final int[] AddFloatingActionButton = { 0x7f010056 };
		public static final int AddFloatingActionButton_fab_plusIconColor = 0;

		// StaggeredGridView
		public static final int[] StaggeredGridView = { 0x7f010029,
				0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e,
				0x7f01002f, 0x7f010030 };
		public static final int StaggeredGridView_column_count = 0;
		public static final int StaggeredGridView_column_count_portrait = 1;
		public static final int StaggeredGridView_column_count_landscape = 2;
		public static final int StaggeredGridView_item_margin = 3;
		public static final int StaggeredGridView_grid_paddingLeft = 4;
		public static final int StaggeredGridView_grid_paddingRight = 5;
		public static final int StaggeredGridView_grid_paddingTop = 6;
		public static final int StaggeredGridView_grid_paddingBottom = 7;
	};
}
