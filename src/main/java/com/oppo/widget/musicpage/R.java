package com.oppo.widget.musicpage;

public final class R {
    public static final class attr {
        public static final int pointIndicator=0x7f010000;
        public static final int pointIndicatorFocus=0x7f010001;
        public static final int dockIntent1=0x7f010002;
        public static final int dockIntent2=0x7f010003;
        public static final int dockIntent3=0x7f010004;
        public static final int lineHeight=0x7f010005;
        public static final int paddingTop=0x7f010006;
        public static final int paddingBottom=0x7f010007;
        public static final int textNormalSize=0x7f010008;
        public static final int textHighLightSize=0x7f010009;
        public static final int textNormalColor=0x7f01000a;
        public static final int textHighLightColor=0x7f01000b;
        public static final int showAlign=0x7f01000c;
    };
    public static final class color {
        public static final int lyric_highlight_text_color=0x7f050000;
        public static final int lyric_text_color=0x7f050001;
        public static final int songname_text_color=0x7f050002;
        public static final int artist_text_color=0x7f050003;
        public static final int progress_tips_text_color=0x7f050004;
    };
    public static final class dimen {
        public static final int min_width=0x7f070000;
        public static final int min_height=0x7f070001;
        public static final int lyric_view_height=0x7f070004;
        public static final int turntable_width=0x7f070005;
        public static final int turntable_height=0x7f070006;
        public static final int turntable_marginLeft=0x7f070007;
        public static final int turntable_marginTop=0x7f070008;
        public static final int songname_right_margin=0x7f070019;
        public static final int songname_left_margin=0x7f07001a;
        public static final int songname_bottom_margin=0x7f07001b;
        public static final int lyricview_right_margin=0x7f070003;
        public static final int lyricview_left_margin=0x7f070002;
        public static final int album_width=0x7f070009;
        public static final int artist_right_margin=0x7f07001c;
        public static final int artist_left_margin=0x7f07001d;
        public static final int artist_bottom_margin=0x7f07001e;
        public static final int album_height=0x7f07000a;
        public static final int album_marginLeft=0x7f07000b;
        public static final int album_marginTop=0x7f07000c;
        public static final int turntable_width_anim=0x7f07000d;
        public static final int turntable_height_anim=0x7f07000e;
        public static final int turntable_marginLeft_anim=0x7f07000f;
        public static final int turntable_marginTop_anim=0x7f070010;
        public static final int album_marginLeft_anim=0x7f070011;
        public static final int album_marginTop_anim=0x7f070012;
        public static final int songname_text_size=0x7f07001f;
        public static final int artist_textsize=0x7f070020;
        public static final int lyric_text_size=0x7f070022;
        public static final int lyric_highlight_text_size=0x7f070021;
        public static final int offsetx=0x7f070024;
        public static final int offsety=0x7f070025;
        public static final int lyric_lineHeight=0x7f070026;
        public static final int lyric_paddingTop=0x7f070027;
        public static final int lyric_paddingBottom=0x7f070028;
        public static final int turntable_animator_distance=0x7f070029;
        public static final int turntable_radius=0x7f07002a;
        public static final int turntable_progress=0x7f07002b;
        public static final int stylus_width=0x7f070013;
        public static final int stylus_height=0x7f070014;
        public static final int stylus_marginRight=0x7f07002c;
        public static final int stylus_marginTop=0x7f07002d;
        public static final int stylushead_width=0x7f07002e;
        public static final int stylushead_height=0x7f07002f;
        public static final int stylushead_marginLeft=0x7f070030;
        public static final int stylushead_marginTop=0x7f070031;
        public static final int turntable_animator_min_distance=0x7f070032;
        public static final int turntable_animator_max_distance=0x7f070033;
        public static final int line_strokeWidth=0x7f070034;
        public static final int progress_size=0x7f070035;
        public static final int album_shade_marginLeft_anim=0x7f070036;
        public static final int album_shade_marginTop_anim=0x7f070037;
        public static final int playbutton_width=0x7f070038;
        public static final int playbutton_height=0x7f070039;
        public static final int playbutton_marginLeft=0x7f07003a;
        public static final int playbutton_marginTop=0x7f07003b;
        public static final int progress_head_width=0x7f07003c;
        public static final int progress_head_height=0x7f07003d;
        public static final int progress_head_marginLeft=0x7f07003e;
        public static final int progress_head_marginTop=0x7f07003f;
        public static final int progress_tips_text_size=0x7f070040;
        public static final int progress_tips_marginLeft=0x7f070041;
        public static final int progress_tips_marginTop_up=0x7f070042;
        public static final int progress_tips_marginTop_down=0x7f070043;
        public static final int LINE_BLACK=0x7f070023;
        public static final int playmode_width=0x7f070015;
        public static final int playmode_height=0x7f070016;
        public static final int playmode_right_margin=0x7f070017;
        public static final int playmode_top_margin=0x7f070018;
    };
    public static final class drawable {
        public static final int album_shade=0x7f020000;
        public static final int default_album=0x7f020001;
        public static final int ic_launcher_musicpage=0x7f020002;
        public static final int playmode=0x7f020003;
        public static final int preview=0x7f020004;
        public static final int private_icon=0x7f020005;
        public static final int private_icon_focus=0x7f020006;
        public static final int progress_head=0x7f020007;
        public static final int repeat_all_icon=0x7f020008;
        public static final int repeat_all_off=0x7f020009;
        public static final int repeat_all_off_press=0x7f02000a;
        public static final int repeat_all_on=0x7f02000b;
        public static final int repeat_all_on_press=0x7f02000c;
        public static final int repeat_off_icon=0x7f02000d;
        public static final int repeat_single_icon=0x7f02000e;
        public static final int repeat_single_on=0x7f02000f;
        public static final int repeat_single_on_press=0x7f020010;
        public static final int shuffle_icon=0x7f020011;
        public static final int shuffle_on=0x7f020012;
        public static final int shuffle_on_press=0x7f020013;
        public static final int stylus=0x7f020014;
        public static final int stylushead=0x7f020015;
        public static final int turntable_bg=0x7f020016;
        public static final int turntable_bg_anim=0x7f020017;
    };
    public static final class id {
        public static final int turntable=0x7f090000;
        public static final int songname=0x7f090001;
        public static final int artist=0x7f090002;
        public static final int lrc_view=0x7f090003;
        public static final int turntable_anim=0x7f090004;
        public static final int album_anim=0x7f090005;
        public static final int album_shade=0x7f090006;
        public static final int album_fadein=0x7f090007;
        public static final int progressTipsUp=0x7f090008;
        public static final int progressTipsDown=0x7f090009;
        public static final int stylushead=0x7f09000a;
        public static final int stylus=0x7f09000b;
        public static final int playmode=0x7f09000c;
    };
    public static final class integer {
        public static final int config_shadow_dx=0x7f060000;
        public static final int config_shadow_dy=0x7f060001;
        public static final int config_shadow_radius=0x7f060002;
        public static final int config_shadow_progressTips_dy=0x7f060003;
    };
    public static final class layout {
        public static final int widget_self=0x7f030000;
    };
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int unknown_music=0x7f080001;
        public static final int unknown_artist=0x7f080002;
        public static final int dockIntent1=0x7f080003;
        public static final int dockIntent2=0x7f080004;
        public static final int dockIntent3=0x7f080005;
    };
    public static final class xml {
        public static final int private_info=0x7f040000;
        public static final int widget_info=0x7f040001;
    };
    public static final class styleable {
        /** 
		定义自定义属性，具体属性值，如下：

        
        

        <p>Includes the following attributes:</p>
        <table>
        <colgroup align="left" />
        <colgroup align="left" />
        <tr><th>Attribute</th><th>Description</th></tr>
        <tr><td><code>{@link #LyricView_lineHeight com.oppo.widget.musicpage:lineHeight}</code></td><td><code>0x00</code>
@hide</td></tr>
        <tr><td><code>{@link #LyricView_paddingBottom com.oppo.widget.musicpage:paddingBottom}</code></td><td><code>0x00000002</code>
@hide</td></tr>
        <tr><td><code>{@link #LyricView_paddingTop com.oppo.widget.musicpage:paddingTop}</code></td><td><code>0x00000001</code>
@hide</td></tr>
        <tr><td><code>{@link #LyricView_showAlign com.oppo.widget.musicpage:showAlign}</code></td><td><code>0x00000007</code>
@hide</td></tr>
        <tr><td><code>{@link #LyricView_textHighLightColor com.oppo.widget.musicpage:textHighLightColor}</code></td><td><code>0x00000006</code>
@hide</td></tr>
        <tr><td><code>{@link #LyricView_textHighLightSize com.oppo.widget.musicpage:textHighLightSize}</code></td><td><code>0x00000004</code>
@hide</td></tr>
        <tr><td><code>{@link #LyricView_textNormalColor com.oppo.widget.musicpage:textNormalColor}</code></td><td><code>0x00000005</code>
@hide</td></tr>
        <tr><td><code>{@link #LyricView_textNormalSize com.oppo.widget.musicpage:textNormalSize}</code></td><td><code>0x00000003</code>
@hide</td></tr>
        </table>
        @see #LyricView_lineHeight
        @see #LyricView_paddingBottom
        @see #LyricView_paddingTop
        @see #LyricView_showAlign
        @see #LyricView_textHighLightColor
        @see #LyricView_textHighLightSize
        @see #LyricView_textNormalColor
        @see #LyricView_textNormalSize
         */
        public static final int[] LyricView = {
            0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
            0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c
        };
        public static final int LyricView_lineHeight = 0;
        public static final int LyricView_paddingTop = 1;
        public static final int LyricView_paddingBottom = 2;
        public static final int LyricView_textNormalSize = 3;
        public static final int LyricView_textHighLightSize = 4;
        public static final int LyricView_textNormalColor = 5;
        public static final int LyricView_textHighLightColor = 6;
        public static final int LyricView_showAlign = 7;
        public static final int[] privatepage = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int privatepage_pointIndicator = 0;
        public static final int privatepage_pointIndicatorFocus = 1;
        public static final int privatepage_dockIntent1 = 2;
        public static final int privatepage_dockIntent2 = 3;
        public static final int privatepage_dockIntent3 = 4;
    };
}
