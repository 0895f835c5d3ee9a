package com.sytetec.umeng;

public final class R {
    public static final class anim {
        public static final int umeng_fb_slide_in_from_left=0x7f040032;
        public static final int umeng_fb_slide_in_from_right=0x7f040033;
        public static final int umeng_fb_slide_out_from_left=0x7f040034;
        public static final int umeng_fb_slide_out_from_right=0x7f040035;
    }
    public static final class color {
        public static final int umeng_fb_color_btn_normal=0x7f07002c;
        public static final int umeng_fb_color_btn_pressed=0x7f07002b;
    }
    public static final class drawable {
        public static final int umeng_common_gradient_green=0x7f02061a;
        public static final int umeng_common_gradient_orange=0x7f02061b;
        public static final int umeng_common_gradient_red=0x7f02061c;
        public static final int umeng_fb_arrow_right=0x7f02061d;
        public static final int umeng_fb_back_normal=0x7f02061e;
        public static final int umeng_fb_back_selected=0x7f02061f;
        public static final int umeng_fb_back_selector=0x7f020620;
        public static final int umeng_fb_bar_bg=0x7f020621;
        public static final int umeng_fb_btn_bg_selector=0x7f020622;
        public static final int umeng_fb_conversation_bg=0x7f020623;
        public static final int umeng_fb_gradient_green=0x7f020624;
        public static final int umeng_fb_gradient_orange=0x7f020625;
        public static final int umeng_fb_gray_frame=0x7f020626;
        public static final int umeng_fb_list_item=0x7f020627;
        public static final int umeng_fb_list_item_pressed=0x7f020628;
        public static final int umeng_fb_list_item_selector=0x7f020629;
        public static final int umeng_fb_logo=0x7f02062a;
        public static final int umeng_fb_point_new=0x7f02062b;
        public static final int umeng_fb_point_normal=0x7f02062c;
        public static final int umeng_fb_reply_left_bg=0x7f02062d;
        public static final int umeng_fb_reply_right_bg=0x7f02062e;
        public static final int umeng_fb_see_list_normal=0x7f02062f;
        public static final int umeng_fb_see_list_pressed=0x7f020630;
        public static final int umeng_fb_see_list_selector=0x7f020631;
        public static final int umeng_fb_statusbar_icon=0x7f020632;
        public static final int umeng_fb_submit_selector=0x7f020633;
        public static final int umeng_fb_tick_normal=0x7f020634;
        public static final int umeng_fb_tick_selected=0x7f020635;
        public static final int umeng_fb_tick_selector=0x7f020636;
        public static final int umeng_fb_top_banner=0x7f020637;
        public static final int umeng_fb_user_bubble=0x7f020638;
        public static final int umeng_fb_write_normal=0x7f020639;
        public static final int umeng_fb_write_pressed=0x7f02063a;
        public static final int umeng_fb_write_selector=0x7f02063b;
        public static final int umeng_update_btn_check_off_focused_holo_light=0x7f02063c;
        public static final int umeng_update_btn_check_off_holo_light=0x7f02063d;
        public static final int umeng_update_btn_check_off_pressed_holo_light=0x7f02063e;
        public static final int umeng_update_btn_check_on_focused_holo_light=0x7f02063f;
        public static final int umeng_update_btn_check_on_holo_light=0x7f020640;
        public static final int umeng_update_btn_check_on_pressed_holo_light=0x7f020641;
        public static final int umeng_update_button_cancel_bg_focused=0x7f020642;
        public static final int umeng_update_button_cancel_bg_normal=0x7f020643;
        public static final int umeng_update_button_cancel_bg_selector=0x7f020644;
        public static final int umeng_update_button_cancel_bg_tap=0x7f020645;
        public static final int umeng_update_button_check_selector=0x7f020646;
        public static final int umeng_update_button_close_bg_selector=0x7f020647;
        public static final int umeng_update_button_ok_bg_focused=0x7f020648;
        public static final int umeng_update_button_ok_bg_normal=0x7f020649;
        public static final int umeng_update_button_ok_bg_selector=0x7f02064a;
        public static final int umeng_update_button_ok_bg_tap=0x7f02064b;
        public static final int umeng_update_close_bg_normal=0x7f02064c;
        public static final int umeng_update_close_bg_tap=0x7f02064d;
        public static final int umeng_update_dialog_bg=0x7f02064e;
        public static final int umeng_update_title_bg=0x7f02064f;
        public static final int umeng_update_wifi_disable=0x7f020650;
    }
    public static final class id {
        public static final int umeng_common_icon_view=0x7f0a01fa;
        public static final int umeng_common_notification=0x7f0a01fe;
        public static final int umeng_common_notification_controller=0x7f0a01fb;
        public static final int umeng_common_progress_bar=0x7f0a0201;
        public static final int umeng_common_progress_text=0x7f0a0200;
        public static final int umeng_common_rich_notification_cancel=0x7f0a01fd;
        public static final int umeng_common_rich_notification_continue=0x7f0a01fc;
        public static final int umeng_common_title=0x7f0a01ff;
        public static final int umeng_fb_back=0x7f0a0203;
        public static final int umeng_fb_contact_header=0x7f0a0202;
        public static final int umeng_fb_contact_info=0x7f0a0205;
        public static final int umeng_fb_contact_update_at=0x7f0a0206;
        public static final int umeng_fb_conversation_contact_entry=0x7f0a0208;
        public static final int umeng_fb_conversation_header=0x7f0a0207;
        public static final int umeng_fb_conversation_list_wrapper=0x7f0a0209;
        public static final int umeng_fb_conversation_umeng_logo=0x7f0a020e;
        public static final int umeng_fb_list_reply_header=0x7f0a020f;
        public static final int umeng_fb_reply_content=0x7f0a020d;
        public static final int umeng_fb_reply_content_wrapper=0x7f0a020b;
        public static final int umeng_fb_reply_date=0x7f0a0210;
        public static final int umeng_fb_reply_list=0x7f0a020a;
        public static final int umeng_fb_save=0x7f0a0204;
        public static final int umeng_fb_send=0x7f0a020c;
        public static final int umeng_update_content=0x7f0a0213;
        public static final int umeng_update_id_cancel=0x7f0a0216;
        public static final int umeng_update_id_check=0x7f0a0214;
        public static final int umeng_update_id_close=0x7f0a0212;
        public static final int umeng_update_id_ignore=0x7f0a0217;
        public static final int umeng_update_id_ok=0x7f0a0215;
        public static final int umeng_update_wifi_indicator=0x7f0a0211;
    }
    public static final class layout {
        public static final int umeng_common_download_notification=0x7f0300a2;
        public static final int umeng_fb_activity_contact=0x7f0300a3;
        public static final int umeng_fb_activity_conversation=0x7f0300a4;
        public static final int umeng_fb_list_header=0x7f0300a5;
        public static final int umeng_fb_list_item=0x7f0300a6;
        public static final int umeng_fb_new_reply_alert_dialog=0x7f0300a7;
        public static final int umeng_update_dialog=0x7f0300a8;
    }
    public static final class string {
        public static final int UMAppUpdate=0x7f0b00ab;
        public static final int UMBreak_Network=0x7f0b00a3;
        public static final int UMDialog_InstallAPK=0x7f0b00af;
        public static final int UMGprsCondition=0x7f0b00a9;
        public static final int UMIgnore=0x7f0b00ad;
        public static final int UMNewVersion=0x7f0b00a5;
        public static final int UMNotNow=0x7f0b00ac;
        public static final int UMTargetSize=0x7f0b00a8;
        public static final int UMToast_IsUpdating=0x7f0b00ae;
        public static final int UMUpdateCheck=0x7f0b00b0;
        public static final int UMUpdateContent=0x7f0b00a6;
        public static final int UMUpdateNow=0x7f0b00aa;
        public static final int UMUpdateSize=0x7f0b00a7;
        public static final int UMUpdateTitle=0x7f0b00a4;
        public static final int app_name=0x7f0b000d;
        public static final int umeng_common_action_cancel=0x7f0b008a;
        public static final int umeng_common_action_continue=0x7f0b0089;
        public static final int umeng_common_action_info_exist=0x7f0b0086;
        public static final int umeng_common_action_pause=0x7f0b0088;
        public static final int umeng_common_download_failed=0x7f0b0090;
        public static final int umeng_common_download_finish=0x7f0b0091;
        public static final int umeng_common_download_notification_prefix=0x7f0b008b;
        public static final int umeng_common_icon=0x7f0b0094;
        public static final int umeng_common_info_interrupt=0x7f0b0087;
        public static final int umeng_common_network_break_alert=0x7f0b008f;
        public static final int umeng_common_patch_finish=0x7f0b0092;
        public static final int umeng_common_pause_notification_prefix=0x7f0b008c;
        public static final int umeng_common_silent_download_finish=0x7f0b0093;
        public static final int umeng_common_start_download_notification=0x7f0b008d;
        public static final int umeng_common_start_patch_notification=0x7f0b008e;
        public static final int umeng_fb_back=0x7f0b0097;
        public static final int umeng_fb_contact_info=0x7f0b009a;
        public static final int umeng_fb_contact_info_hint=0x7f0b0095;
        public static final int umeng_fb_contact_title=0x7f0b0099;
        public static final int umeng_fb_contact_update_at=0x7f0b0096;
        public static final int umeng_fb_notification_content_formatter_multiple_msg=0x7f0b00a2;
        public static final int umeng_fb_notification_content_formatter_single_msg=0x7f0b00a1;
        public static final int umeng_fb_notification_ticker_text=0x7f0b00a0;
        public static final int umeng_fb_powered_by=0x7f0b009f;
        public static final int umeng_fb_reply_content_default=0x7f0b009d;
        public static final int umeng_fb_reply_content_hint=0x7f0b009b;
        public static final int umeng_fb_reply_date_default=0x7f0b009e;
        public static final int umeng_fb_send=0x7f0b009c;
        public static final int umeng_fb_title=0x7f0b0098;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0c008b;
        /**  Application theme.
         */
        public static final int AppTheme=0x7f0c008c;
    }
}
