/*
 * Groups integer resource ids into nested holder classes by kind: attributes, booleans, colors,
 * dimensions, drawables, view ids, integers, layouts, strings, styles and styleables. Every field
 * is static final. Each int field has a constant initializer, so Java copies its value into any
 * class that reads it, and a changed value reaches those classes only when they are recompiled.
 * The Styleable class ties the others together: its int arrays list attribute ids, and its index
 * constants give positions within those arrays. An index constant is therefore meaningful only for
 * the one array its name starts with.
 */
package kr.co.sysavan.sspush;

/**
 * sspush 에서 사용하는 리소스 아이디 모음입니다.
 */
public final class ResourceIds {
    /**
     * Attribute ids, all with upper half 0x7f01. Several reappear as elements of the Styleable
     * arrays below; for example, keylines (0x7f0100bc) and statusBarBackground (0x7f0100bd) make
     * up Styleable.CoordinatorLayout.
     */
    public static final class Attr {
        public static final int coordinatorLayoutStyle=0x7f010000;
        public static final int font=0x7f0100d3;
        public static final int fontProviderAuthority=0x7f0100cc;
        public static final int fontProviderCerts=0x7f0100cf;
        public static final int fontProviderFetchStrategy=0x7f0100d0;
        public static final int fontProviderFetchTimeout=0x7f0100d1;
        public static final int fontProviderPackage=0x7f0100cd;
        public static final int fontProviderQuery=0x7f0100ce;
        public static final int fontStyle=0x7f0100d2;
        public static final int fontWeight=0x7f0100d4;
        public static final int keylines=0x7f0100bc;
        public static final int layout_anchor=0x7f0100bf;
        public static final int layout_anchorGravity=0x7f0100c1;
        public static final int layout_behavior=0x7f0100be;
        public static final int layout_dodgeInsetEdges=0x7f0100c3;
        public static final int layout_insetEdge=0x7f0100c2;
        public static final int layout_keyline=0x7f0100c0;
        public static final int statusBarBackground=0x7f0100bd;
    }
    /**
     * Boolean resource ids; each field is the id under which a flag is found, not the flag's true
     * or false value.
     */
    public static final class BoolRes {
        public static final int abc_action_bar_embed_tabs=0x7f080000;

        public static final int sspatcher_ssipdp_use_check_signature=0x7f080005;
        public static final int sspatcher_ssudid_use_external_force=0x7f080006;
        public static final int sspatcher_ssudid_use_external_under_android_m=0x7f080007;
    }
   /**
    * Color ids, all with upper half 0x7f09; like the other holders, each field is a lookup key
    * rather than the color value.
    */
   public static final class ColorRes {
        public static final int notification_action_color_filter=0x7f090000;
        public static final int notification_icon_bg_color=0x7f090048;
        public static final int notification_material_background_media_default_color=0x7f090049;
        public static final int primary_text_default_material_dark=0x7f09004e;
        public static final int ripple_material_light=0x7f090053;
        public static final int secondary_text_default_material_dark=0x7f090054;
        public static final int secondary_text_default_material_light=0x7f090055;
    }
    /**
     * Dimension ids, all with upper half 0x7f06. Field order does not follow numeric order:
     * notification_content_margin_start is 0x7f060012 while the field just above it is 0x7f06006c.
     * A value can't be inferred from its neighbours.
     */
    public static final class Dimen {
        public static final int compat_button_inset_horizontal_material=0x7f060068;
        public static final int compat_button_inset_vertical_material=0x7f060069;
        public static final int compat_button_padding_horizontal_material=0x7f06006a;
        public static final int compat_button_padding_vertical_material=0x7f06006b;
        public static final int compat_control_corner_material=0x7f06006c;
        public static final int notification_action_icon_size=0x7f060076;
        public static final int notification_action_text_size=0x7f060077;
        public static final int notification_big_circle_margin=0x7f060078;
        public static final int notification_content_margin_start=0x7f060012;
        public static final int notification_large_icon_height=0x7f060079;
        public static final int notification_large_icon_width=0x7f06007a;
        public static final int notification_main_column_padding_top=0x7f060013;
        public static final int notification_media_narrow_margin=0x7f060014;
        public static final int notification_right_icon_size=0x7f06007b;
        public static final int notification_right_side_padding_top=0x7f060010;
        public static final int notification_small_icon_background_padding=0x7f06007c;
        public static final int notification_small_icon_size_as_large=0x7f06007d;
        public static final int notification_subtext_size=0x7f06007e;
        public static final int notification_top_pad=0x7f06007f;
        public static final int notification_top_pad_large_text=0x7f060080;
    }
    /**
     * Drawable ids used under the name Drawable2, all in the 0x7f0200xx range; references
     * elsewhere must use this class name as it stands.
     */
    public static final class Drawable2 {
        public static final int notification_action_background=0x7f020090;
        public static final int notification_bg=0x7f020091;
        public static final int notification_bg_low=0x7f020092;
        public static final int notification_bg_low_normal=0x7f020093;
        public static final int notification_bg_low_pressed=0x7f020094;
        public static final int notification_bg_normal=0x7f020095;
        public static final int notification_bg_normal_pressed=0x7f020096;
        public static final int notification_icon_background=0x7f020097;
        public static final int notification_tile_bg=0x7f020098;
        public static final int notify_panel_notification_icon_bg=0x7f020099;

        public static final int notification_template_icon_bg=0x7f0200a9;
        public static final int notification_template_icon_low_bg=0x7f0200aa;
    }
    /**
     * View ids. Names such as all, none, normal, start, end and top are plain words, so referring
     * to them qualified, as Ids.start, keeps them apart from other constants with the same short
     * names.
     */
    public static final class Ids {
        public static final int action0=0x7f0b0099;
        public static final int action_container=0x7f0b0096;
        public static final int action_divider=0x7f0b009d;
        public static final int action_image=0x7f0b0097;
        public static final int action_text=0x7f0b0098;
        public static final int actions=0x7f0b00a6;
        public static final int all=0x7f0b002f;
        public static final int async=0x7f0b0030;
        public static final int blocking=0x7f0b0031;
        public static final int bottom=0x7f0b0021;
        public static final int cancel_action=0x7f0b009a;
        public static final int center=0x7f0b0022;
        public static final int center_horizontal=0x7f0b0023;
        public static final int center_vertical=0x7f0b0024;
        public static final int chronometer=0x7f0b00a2;
        public static final int clip_horizontal=0x7f0b0025;
        public static final int clip_vertical=0x7f0b0026;
        public static final int end=0x7f0b0027;
        public static final int end_padder=0x7f0b00a8;
        public static final int fill=0x7f0b0028;
        public static final int fill_horizontal=0x7f0b0029;
        public static final int fill_vertical=0x7f0b002a;
        public static final int forever=0x7f0b0032;
        public static final int icon=0x7f0b005c;
        public static final int icon_group=0x7f0b00a7;
        public static final int info=0x7f0b00a3;
        public static final int italic=0x7f0b0033;
        public static final int left=0x7f0b002b;
        public static final int line1=0x7f0b0005;
        public static final int line3=0x7f0b0006;
        public static final int media_actions=0x7f0b009c;
        public static final int none=0x7f0b0014;
        public static final int normal=0x7f0b0010;
        public static final int notification_background=0x7f0b00a4;
        public static final int notification_main_column=0x7f0b009f;
        public static final int notification_main_column_container=0x7f0b009e;
        public static final int right=0x7f0b002c;
        public static final int right_icon=0x7f0b00a5;
        public static final int right_side=0x7f0b00a0;
        public static final int start=0x7f0b002d;
        public static final int status_bar_latest_event_content=0x7f0b009b;
        public static final int tag_transition_group=0x7f0b000a;
        public static final int text=0x7f0b000b;
        public static final int text2=0x7f0b000c;
        public static final int time=0x7f0b00a1;
        public static final int title=0x7f0b000d;
        public static final int top=0x7f0b002e;
    }

    /**
     * Integer resource ids; like BoolRes, the fields are keys for the values, not the numbers
     * themselves.
     */
    public static final class IntegerRes {
        public static final int cancel_button_image_alpha=0x7f0c0002;

        public static final int status_bar_notification_info_maxnum=0x7f0c0006;
    }
    /**
     * Layout ids for notification views, all with upper half 0x7f03 and listed here in ascending
     * numeric order.
     */
    public static final class Layout {
        public static final int notification_action=0x7f030029;
        public static final int notification_action_tombstone=0x7f03002a;
        public static final int notification_media_action=0x7f03002b;
        public static final int notification_media_cancel_action=0x7f03002c;
        public static final int notification_template_big_media=0x7f03002d;
        public static final int notification_template_big_media_custom=0x7f03002e;
        public static final int notification_template_big_media_narrow=0x7f03002f;
        public static final int notification_template_big_media_narrow_custom=0x7f030030;
        public static final int notification_template_custom_big=0x7f030031;
        public static final int notification_template_icon_group=0x7f030032;
        public static final int notification_template_lines_media=0x7f030033;
        public static final int notification_template_media=0x7f030034;
        public static final int notification_template_media_custom=0x7f030035;
        public static final int notification_template_part_chronometer=0x7f030036;
        public static final int notification_template_part_time=0x7f030037;
    }

    /**
     * String ids for the status bar overflow text and the sspatcher dialog titles, buttons and
     * network messages. Since the fields are ints, the wording is not held in this class.
     */
    public static final class Strings {
        public static final int status_bar_notification_info_overflow=0x7f050044;
        public static final int sspatcher_patcher_updating_now=0x7f050065;
        public static final int sspatcher_check_update=0x7f050057;
        public static final int sspatcher_notice_dlg_title=0x7f050064;
        public static final int sspatcher_fatal_dlg_title=0x7f05005d;
        public static final int sspatcher_dlg_retry=0x7f05005b;
        public static final int sspatcher_dlg_exit=0x7f05005a;
        public static final int sspatcher_dlg_update=0x7f05005c;
        public static final int sspatcher_dlg_confirm=0x7f050059;
        public static final int sspatcher_dlg_cancel=0x7f050058;
        public static final int sspatcher_fatal_failed_to_connect_to_server=0x7f05005e;
        public static final int sspatcher_network_timeout=0x7f050063;
        public static final int sspatcher_network_file_invalid=0x7f050060;
        public static final int sspatcher_network_airplane=0x7f05005f;
        public static final int sspatcher_network_not_available=0x7f050062;
        public static final int sspatcher_network_file_not_downloaded=0x7f050061;
    }

    /**
     * Style ids for compat notification text appearances and widgets, all with upper half 0x7f07.
     */
    public static final class Style {
        public static final int TextAppearance_Compat_Notification=0x7f07008d;
        public static final int TextAppearance_Compat_Notification_Info=0x7f07008e;
        public static final int TextAppearance_Compat_Notification_Info_Media=0x7f07008f;
        public static final int TextAppearance_Compat_Notification_Line2=0x7f07011f;
        public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f070120;
        public static final int TextAppearance_Compat_Notification_Media=0x7f070090;
        public static final int TextAppearance_Compat_Notification_Time=0x7f070091;
        public static final int TextAppearance_Compat_Notification_Time_Media=0x7f070092;
        public static final int TextAppearance_Compat_Notification_Title=0x7f070093;
        public static final int TextAppearance_Compat_Notification_Title_Media=0x7f070094;
        public static final int Widget_Compat_NotificationActionContainer=0x7f070095;
        public static final int Widget_Compat_NotificationActionText=0x7f070096;
        public static final int Widget_Support_CoordinatorLayout=0x7f070183;
    }

    /**
     * Pairs each int array with index constants naming positions in it. A value read at one index
     * of an array belongs to the attribute id stored at that same position.
     */
    public static final class Styleable {
        /**
         * Holds keylines then statusBarBackground, so CoordinatorLayout_keylines is 0 and
         * CoordinatorLayout_statusBarBackground is 1.
         */
        public static final int[] CoordinatorLayout = new int[] {
            0x7f0100bc,0x7f0100bd
        };
        /**
         * Starts with the platform attribute android.R.attr.layout_gravity, followed by app
         * attribute ids. Index 1 holds 0x7f0100be, which is Attr.layout_behavior and matches
         * CoordinatorLayout_Layout_layout_behavior = 1. Index 6 holds 0x7f0100c3, which is
         * Attr.layout_dodgeInsetEdges.
         */
        public static final int[] CoordinatorLayout_Layout = new int[] {
            android.R.attr.layout_gravity,0x7f0100be,0x7f0100bf,0x7f0100c0,
            0x7f0100c1,0x7f0100c2,0x7f0100c3
        };
        /**
         * Lists 0x7f0100cc to 0x7f0100d1 in ascending order, which is fontProviderAuthority,
         * Package, Query, Certs, FetchStrategy and FetchTimeout in Attr. The FontFamily_ index
         * constants number them 0 to 5 in that order.
         */
        public static final int[] FontFamily = new int[] {
            0x7f0100cc,0x7f0100cd,0x7f0100ce,0x7f0100cf,
            0x7f0100d0,0x7f0100d1
        };
        /**
         * Holds three platform attributes (font, fontWeight, fontStyle) at indexes 0 to 2, then
         * app ids 0x7f0100d2, 0x7f0100d3 and 0x7f0100d4. Those are Attr.fontStyle, Attr.font and
         * Attr.fontWeight, at indexes 3, 4 and 5.
         */
        public static final int[] FontFamilyFont = new int[] {
            android.R.attr.font,android.R.attr.fontWeight,android.R.attr.fontStyle,0x7f0100d2,
            0x7f0100d3,0x7f0100d4
        };
        /**
         * Each index constant must equal the position of its attribute in the matching array
         * above. Reordering an array without updating these constants would make reads return the
         * wrong attribute's value.
         */
        public static final int CoordinatorLayout_keylines=0x00000000;
        public static final int CoordinatorLayout_statusBarBackground=0x00000001;
        /**
         * Index 0 of CoordinatorLayout_Layout is the platform layout_gravity attribute, so the
         * android_ part of the name marks a platform id, not an Attr field.
         */
        public static final int CoordinatorLayout_Layout_android_layout_gravity=0x00000000;
        public static final int CoordinatorLayout_Layout_layout_behavior=0x00000001;
        public static final int CoordinatorLayout_Layout_layout_anchor=0x00000002;
        public static final int CoordinatorLayout_Layout_layout_keyline=0x00000003;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity=0x00000004;
        public static final int CoordinatorLayout_Layout_layout_insetEdge=0x00000005;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges=0x00000006;
        public static final int FontFamily_fontProviderAuthority=0x00000000;
        public static final int FontFamily_fontProviderPackage=0x00000001;
        public static final int FontFamily_fontProviderQuery=0x00000002;
        public static final int FontFamily_fontProviderCerts=0x00000003;
        public static final int FontFamily_fontProviderFetchStrategy=0x00000004;
        public static final int FontFamily_fontProviderFetchTimeout=0x00000005;
        /**
         * Indexes 0 to 2 of FontFamilyFont point at the platform attributes. The app-level font,
         * fontStyle and fontWeight follow at 3 to 5.
         */
        public static final int FontFamilyFont_android_font=0x00000000;
        public static final int FontFamilyFont_android_fontWeight=0x00000001;
        public static final int FontFamilyFont_android_fontStyle=0x00000002;
        /**
         * Declared before FontFamilyFont_fontStyle although its value is larger: font is 4 because
         * 0x7f0100d3 sits after fontStyle's 0x7f0100d2 in the array. Only the value matters, not
         * the declaration order.
         */
        public static final int FontFamilyFont_font=0x00000004;
        public static final int FontFamilyFont_fontStyle=0x00000003;
        /**
         * fontWeight is 5 because Attr.fontWeight, 0x7f0100d4, is the last element of
         * FontFamilyFont.
         */
        public static final int FontFamilyFont_fontWeight=0x00000005;
    }
}
