/*
 * Holds fixed integer sizes and offsets for named UI elements, grouped as width and height pairs
 * or as single top, left, padding or height values. There are no methods here, and no unit or
 * scaling is applied, so any conversion to device pixels is up to the caller.
 */
package com.sytetec.yyssdk.common;

public class DrawableSize {
	public static final int ibtn_control_top = 246;

	public static final int ibtn_control_width = 284;
	public static final int ibtn_control_height = 284;

	public static final int record_sliderlayout_width = 416;
	public static final int record_sliderlayout_height = 70;

	/**
	 * The slider is as tall as its 70-high layout and takes 222 of that layout's 416 width.
	 */
	public static final int record_sliderlayout_slider_width = 222;
	public static final int record_sliderlayout_slider_height = 70;

	public static final int view_wave_width = 2560;

	public static final int view_progress_middle_top = 78;
	/**
	 * Evaluates to 70, eight less than view_progress_middle_top.
	 */
	public static final int tv_progress_top = 68 + 2;

	public static final int song_cursor_widht = 150;
	public static final int song_cursor_height = 10;

	/**
	 * The normal title bar button height matches view_titlebar_height; both are 88.
	 */
	public static final int ibtn_titlebar_normal_width = 103;
	public static final int ibtn_titlebar_normal_height = 88;

	public static final int pb_titlebar_width = 66;
	public static final int pb_titlebar_height = 66;

	public static final int view_titlebar_height = 88;

	public static final int view_record_header_padding = 15;

	public static final int view_addmusic_height = 136;
	public static final int view_addmusic_text_top = 32;
	public static final int view_addmusic_text_left = 116;

	public static final int icon_list_arrow_width = 50;
	public static final int icon_list_arrow_height = 25;

	/**
	 * These are the same values, 32 and 116, as the add-music text top and left offsets.
	 */
	public static final int view_song_info_top = 32;
	public static final int view_song_info_left = 116;

	/**
	 * The cover runs from left 30 to 100 (30 plus width 70), leaving 16 before the left offset of
	 * 116 used for song info.
	 */
	public static final int iv_cover_top = 32;
	public static final int iv_cover_left = 30;
	public static final int iv_cover_width = 70;
	public static final int iv_cover_height = 70;

	public static final int ibtn_song_play_width = 120;
	public static final int ibtn_song_play_height = 80;
	public static final int ibtn_song_delete_width = 80;
	public static final int ibtn_song_delete_height = 80;

	public static final int view_listen_cover_width = 160;
	public static final int view_listen_cover_height = 160;

	/**
	 * The listen control and the record delete button share the same top, 506, and the same size,
	 * 128 by 128.
	 */
	public static final int ibtn_listen_control_top = 506;
	public static final int ibtn_listen_control_width = 128;
	public static final int ibtn_listen_control_height = 128;

	public static final int view_record_height = 696;

	public static final int ibtn_record_delete_top = 506;
	public static final int ibtn_record_delete_width = 128;
	public static final int ibtn_record_delete_height = 128;

	public static final int simplepull_bar_height = 93;

	public static final int icon_tag_list_height = 110;
	public static final int icon_tag_list_width = 110;

	public static final int ktv_ibtn_record_cancel_width = 78;
	public static final int ktv_ibtn_record_cancel_height = 78;

	public static final int ktv_tag_icon_height = 480;

	public static final int ktv_iv_icon_width = 16;
	public static final int ktv_iv_icon_height = 16;

	/**
	 * The KTV listen control is 100 square, smaller than the 128-square listen control.
	 */
	public static final int ktv_listen_control_width = 100;
	public static final int ktv_listen_control_height = 100;

	public static final int ktv_main_recommend_width = 306;
	public static final int ktv_main_recommend_height = 232;

	public static final int ktv_main_icon_height = 108;

	public static final int ktv_song_icon_hot_value_width = 160;
	public static final int ktv_song_icon_hot_value_height = 32;

	public static final int ktv_song_icon_no_lrc_width = 26;
	public static final int ktv_song_icon_no_lrc_height = 26;
}
