package com.telvonor.unitylib;

public final class R {
    public static final class anim {
        public static final int lebian_outer_animator=0x7f05000c;
        public static final int slot_loading_animation=0x7f05000d;
    }
    public static final class attr {
        /**  Custom Attributes 
         */
        public static final int lebian_dot_color=0x7f010127;
        public static final int lebian_dot_count=0x7f010128;
    }
    public static final class color {
        public static final int solt_ColorDarkGray=0x7f0c005b;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090015;
        public static final int activity_vertical_margin=0x7f090050;
    }
    public static final class drawable {
        public static final int float_bg_a=0x7f020085;
        public static final int float_bg_b=0x7f020086;
        public static final int ic_launcher=0x7f02008f;
        public static final int ic_stat_lorrerel_small=0x7f020090;
        public static final int lebian_background=0x7f020091;
        public static final int lebian_barcolor=0x7f020092;
        public static final int lebian_btn_negative_normal=0x7f020093;
        public static final int lebian_btn_negative_pressed=0x7f020094;
        public static final int lebian_btn_positive_normal=0x7f020095;
        public static final int lebian_btn_positive_pressed=0x7f020096;
        public static final int lebian_center=0x7f020097;
        public static final int lebian_center_pic=0x7f020098;
        public static final int lebian_check_box_bg=0x7f020099;
        public static final int lebian_checkbox_bg_checked=0x7f02009a;
        public static final int lebian_checkbox_bg_normal=0x7f02009b;
        public static final int lebian_dialog_button_negative=0x7f02009c;
        public static final int lebian_dialog_button_positive=0x7f02009d;
        public static final int lebian_dialog_transparent_bg=0x7f02009e;
        public static final int lebian_down_center=0x7f02009f;
        public static final int lebian_download_cancel=0x7f0200a0;
        public static final int lebian_download_pause=0x7f0200a1;
        public static final int lebian_download_resume=0x7f0200a2;
        public static final int lebian_footer=0x7f0200a3;
        public static final int lebian_header=0x7f0200a4;
        public static final int lebian_main_background_normal=0x7f0200a5;
        public static final int lebian_outer_pic=0x7f0200a6;
        public static final int slot_bar=0x7f0200be;
        public static final int slot_bar_bg=0x7f0200bf;
        public static final int slot_layoutshap=0x7f0200c0;
        public static final int slot_layoutshap2=0x7f0200c1;
        public static final int slot_loading_bg=0x7f0200c2;
        public static final int slot_title_bg=0x7f0200c3;
        public static final int slot_unknown=0x7f0200c4;
    }
    public static final class id {
        public static final int action_settings=0x7f0d00fd;
        public static final int btn_param_log=0x7f0d00f3;
        public static final int btn_runing_log=0x7f0d00f2;
        public static final int float_handle=0x7f0d00ee;
        public static final int float_layout=0x7f0d00f1;
        public static final int lebian_center_icon=0x7f0d00aa;
        public static final int lebian_check_box=0x7f0d0098;
        public static final int lebian_check_box_layout=0x7f0d0097;
        public static final int lebian_content=0x7f0d0095;
        public static final int lebian_dialog_layout=0x7f0d0093;
        public static final int lebian_firstProgressBar=0x7f0d00a2;
        public static final int lebian_layout_progress=0x7f0d00a5;
        public static final int lebian_message=0x7f0d0096;
        public static final int lebian_negativeButton=0x7f0d0099;
        public static final int lebian_note_down_stop=0x7f0d00a1;
        public static final int lebian_note_down_tv=0x7f0d009e;
        public static final int lebian_note_down_type=0x7f0d00a0;
        public static final int lebian_note_download_pb=0x7f0d009f;
        public static final int lebian_note_image=0x7f0d009b;
        public static final int lebian_note_progress_layout=0x7f0d009c;
        public static final int lebian_note_progress_text=0x7f0d009d;
        public static final int lebian_outer_icon=0x7f0d00ab;
        public static final int lebian_positiveButton=0x7f0d009a;
        public static final int lebian_progressBar=0x7f0d00a7;
        public static final int lebian_progress_dialog_root=0x7f0d00a9;
        public static final int lebian_resource_status=0x7f0d00a6;
        public static final int lebian_text_first=0x7f0d00a3;
        public static final int lebian_text_progress=0x7f0d00a8;
        public static final int lebian_text_status=0x7f0d00a4;
        public static final int lebian_title=0x7f0d0094;
        public static final int lebian_vm_cata_id_account_row_icon=0x7f0d00ac;
        public static final int lebian_vm_cata_id_account_row_text=0x7f0d00ad;
        public static final int lebian_vm_noti_id_button_0=0x7f0d00b0;
        public static final int lebian_vm_noti_id_button_1=0x7f0d00b4;
        public static final int lebian_vm_noti_id_button_2=0x7f0d00b8;
        public static final int lebian_vm_noti_id_button_3=0x7f0d00bc;
        public static final int lebian_vm_noti_id_button_4=0x7f0d00c0;
        public static final int lebian_vm_noti_id_button_5=0x7f0d00c4;
        public static final int lebian_vm_noti_id_button_6=0x7f0d00c8;
        public static final int lebian_vm_noti_id_button_7=0x7f0d00cc;
        public static final int lebian_vm_noti_id_button_8=0x7f0d00d0;
        public static final int lebian_vm_noti_id_button_9=0x7f0d00d4;
        public static final int lebian_vm_noti_id_button_content_0=0x7f0d00b3;
        public static final int lebian_vm_noti_id_button_content_1=0x7f0d00b7;
        public static final int lebian_vm_noti_id_button_content_2=0x7f0d00bb;
        public static final int lebian_vm_noti_id_button_content_3=0x7f0d00bf;
        public static final int lebian_vm_noti_id_button_content_4=0x7f0d00c3;
        public static final int lebian_vm_noti_id_button_content_5=0x7f0d00c7;
        public static final int lebian_vm_noti_id_button_content_6=0x7f0d00cb;
        public static final int lebian_vm_noti_id_button_content_7=0x7f0d00cf;
        public static final int lebian_vm_noti_id_button_content_8=0x7f0d00d3;
        public static final int lebian_vm_noti_id_button_content_9=0x7f0d00d7;
        public static final int lebian_vm_noti_id_button_leftpadding_0=0x7f0d00b2;
        public static final int lebian_vm_noti_id_button_leftpadding_1=0x7f0d00b6;
        public static final int lebian_vm_noti_id_button_leftpadding_2=0x7f0d00ba;
        public static final int lebian_vm_noti_id_button_leftpadding_3=0x7f0d00be;
        public static final int lebian_vm_noti_id_button_leftpadding_4=0x7f0d00c2;
        public static final int lebian_vm_noti_id_button_leftpadding_5=0x7f0d00c6;
        public static final int lebian_vm_noti_id_button_leftpadding_6=0x7f0d00ca;
        public static final int lebian_vm_noti_id_button_leftpadding_7=0x7f0d00ce;
        public static final int lebian_vm_noti_id_button_leftpadding_8=0x7f0d00d2;
        public static final int lebian_vm_noti_id_button_leftpadding_9=0x7f0d00d6;
        public static final int lebian_vm_noti_id_button_toppading_0=0x7f0d00b1;
        public static final int lebian_vm_noti_id_button_toppading_1=0x7f0d00b5;
        public static final int lebian_vm_noti_id_button_toppading_2=0x7f0d00b9;
        public static final int lebian_vm_noti_id_button_toppading_3=0x7f0d00bd;
        public static final int lebian_vm_noti_id_button_toppading_4=0x7f0d00c1;
        public static final int lebian_vm_noti_id_button_toppading_5=0x7f0d00c5;
        public static final int lebian_vm_noti_id_button_toppading_6=0x7f0d00c9;
        public static final int lebian_vm_noti_id_button_toppading_7=0x7f0d00cd;
        public static final int lebian_vm_noti_id_button_toppading_8=0x7f0d00d1;
        public static final int lebian_vm_noti_id_button_toppading_9=0x7f0d00d5;
        public static final int lebian_vm_noti_id_fullcontent=0x7f0d00ae;
        public static final int lebian_vm_noti_id_origcontent=0x7f0d00af;
        public static final int paramLog_content=0x7f0d00ef;
        public static final int runingLog_content=0x7f0d00ec;
        public static final int slot_all=0x7f0d00f9;
        public static final int slot_bar=0x7f0d00f6;
        public static final int slot_bar_bg=0x7f0d00f5;
        public static final int slot_loading_linear=0x7f0d00f4;
        public static final int slot_logorootLayout=0x7f0d00f8;
        public static final int slot_tips_cancle=0x7f0d00fb;
        public static final int slot_tips_ok=0x7f0d00fc;
        public static final int slot_tips_wb=0x7f0d00fa;
        public static final int slot_txt=0x7f0d00f7;
        public static final int tv_paramlog=0x7f0d00f0;
        public static final int tv_runinglog=0x7f0d00ed;
    }
    public static final class layout {
        public static final int activity_main=0x7f04001b;
        public static final int lebian_dialog=0x7f040021;
        public static final int lebian_dl_notification=0x7f040022;
        public static final int lebian_first_start=0x7f040023;
        public static final int lebian_next_chapter=0x7f040024;
        public static final int lebian_progress_dialog=0x7f040025;
        public static final int lebian_vm_cata_choose_account_row=0x7f040026;
        public static final int lebian_vm_cata_choose_account_type=0x7f040027;
        public static final int lebian_vm_noti_layout_contentview=0x7f040028;
        public static final int slot_float_window=0x7f040041;
        public static final int slot_loading_dialog=0x7f040042;
        public static final int slot_logo=0x7f040043;
        public static final int slot_pay_pop=0x7f040044;
        public static final int slot_tips_window=0x7f040045;
    }
    public static final class menu {
        public static final int main=0x7f0f0000;
    }
    public static final class raw {
        public static final int lebian_keep=0x7f070000;
        public static final int lebian_releaseid=0x7f070001;
    }
    public static final class string {
        public static final int action_settings=0x7f0800d7;
        public static final int app_name=0x7f0800da;
        public static final int appId=0x7f0800d8;
        public static final int appKey=0x7f0800d9;
        public static final int hello_world=0x7f0800f4;
        public static final int lebian_Download_Error=0x7f08003d;
        public static final int lebian_Download_Error_retry=0x7f08003e;
        public static final int lebian_MD5_mismatch=0x7f08003f;
        public static final int lebian_MD5_of_original_file_mismatch=0x7f080040;
        public static final int lebian_app_name=0x7f0800c7;
        public static final int lebian_apply_patch_failed=0x7f080041;
        public static final int lebian_authorities_error=0x7f080042;
        public static final int lebian_button_cancel=0x7f080043;
        public static final int lebian_button_ok=0x7f080044;
        public static final int lebian_choose_by_user_bwbx=0x7f080045;
        public static final int lebian_choose_by_user_twice_load=0x7f0800b3;
        public static final int lebian_clean_now=0x7f080046;
        public static final int lebian_continue_game=0x7f080047;
        public static final int lebian_cur_version_no_prompt=0x7f080048;
        public static final int lebian_demo_tips=0x7f080049;
        public static final int lebian_dl_ask_update=0x7f08004a;
        public static final int lebian_dl_dl_background=0x7f08004b;
        public static final int lebian_dl_dl_failed=0x7f08004c;
        public static final int lebian_dl_dl_without_wifi=0x7f08004d;
        public static final int lebian_dl_dl_without_wifi_background=0x7f08004e;
        public static final int lebian_dl_space_not_enough=0x7f08004f;
        public static final int lebian_dl_status_connecting=0x7f080050;
        public static final int lebian_dl_status_downloaded=0x7f080051;
        public static final int lebian_dl_status_downloaded_install=0x7f080052;
        public static final int lebian_dl_status_downloading=0x7f080053;
        public static final int lebian_dl_status_extract=0x7f080054;
        public static final int lebian_dl_status_no_network=0x7f080055;
        public static final int lebian_dl_status_reconnecting=0x7f080056;
        public static final int lebian_dl_status_updating=0x7f080057;
        public static final int lebian_dl_unfinished_dl=0x7f080058;
        public static final int lebian_dl_unfinished_dl_without_wifi=0x7f080059;
        public static final int lebian_dl_update_wifi=0x7f08005a;
        public static final int lebian_dl_update_without_wifi=0x7f08005b;
        public static final int lebian_do_you_want_to_retry=0x7f08005c;
        public static final int lebian_download_all_note=0x7f08005d;
        public static final int lebian_download_all_note_al=0x7f08005e;
        public static final int lebian_download_all_note_no_size=0x7f08005f;
        public static final int lebian_download_all_note_no_size_al=0x7f080060;
        public static final int lebian_download_all_note_switch_gnet=0x7f080061;
        public static final int lebian_download_background=0x7f080062;
        public static final int lebian_download_failed=0x7f080063;
        public static final int lebian_download_finished=0x7f080064;
        public static final int lebian_download_full_res=0x7f080065;
        public static final int lebian_download_full_res_without_wifi=0x7f080066;
        public static final int lebian_download_in_data_conn=0x7f080067;
        public static final int lebian_download_later=0x7f080068;
        public static final int lebian_download_missing_note=0x7f080069;
        public static final int lebian_download_not_now=0x7f08006a;
        public static final int lebian_download_note=0x7f08006b;
        public static final int lebian_download_note_small=0x7f08006c;
        public static final int lebian_download_now=0x7f08006d;
        public static final int lebian_download_patch_res=0x7f0800b4;
        public static final int lebian_download_patch_res_without_wifi=0x7f0800b5;
        public static final int lebian_download_progress=0x7f08006e;
        public static final int lebian_downloaded_current=0x7f08006f;
        public static final int lebian_downloaded_message_body=0x7f080070;
        public static final int lebian_downloaded_next=0x7f080071;
        public static final int lebian_downloading=0x7f080072;
        public static final int lebian_downloading_new_ver=0x7f080073;
        public static final int lebian_ds_error_create_dir_failed=0x7f080074;
        public static final int lebian_ds_error_dload_failed=0x7f080075;
        public static final int lebian_enable_internet_access=0x7f080076;
        public static final int lebian_enable_now=0x7f080077;
        public static final int lebian_err_connect_to_server=0x7f080078;
        public static final int lebian_err_loadres_extract_fail=0x7f080079;
        public static final int lebian_err_loadres_generic=0x7f08007a;
        public static final int lebian_err_loadres_md5_mis=0x7f08007b;
        public static final int lebian_err_loadres_network=0x7f08007c;
        public static final int lebian_err_loadres_outofspace=0x7f08007d;
        public static final int lebian_err_loadres_rename_fail=0x7f08007e;
        public static final int lebian_err_loadres_timeout=0x7f08007f;
        public static final int lebian_error=0x7f080080;
        public static final int lebian_exit_dialog_no=0x7f080081;
        public static final int lebian_exit_dialog_titile=0x7f080082;
        public static final int lebian_exit_dialog_titile2=0x7f080083;
        public static final int lebian_exit_dialog_yes=0x7f080084;
        public static final int lebian_first_time_start=0x7f080085;
        public static final int lebian_for_jj_restart=0x7f080086;
        public static final int lebian_hint=0x7f080087;
        public static final int lebian_insert_sdcard_first=0x7f080088;
        public static final int lebian_install_failed_needs_uri_permission=0x7f0800c8;
        public static final int lebian_install_needs_uri_permission=0x7f0800c9;
        public static final int lebian_install_next_time=0x7f080089;
        public static final int lebian_install_yes=0x7f08008a;
        public static final int lebian_lebian_flag_missing=0x7f0800b6;
        public static final int lebian_loading=0x7f08008b;
        public static final int lebian_loading_data=0x7f08008c;
        public static final int lebian_loading_for_install=0x7f0800b7;
        public static final int lebian_loading_pls_wait=0x7f08008d;
        public static final int lebian_main_chid_err=0x7f0800b8;
        public static final int lebian_network_environment_poor=0x7f0800b9;
        public static final int lebian_network_error=0x7f08008e;
        public static final int lebian_new_file_md5_mismatch=0x7f08008f;
        public static final int lebian_new_lang_detected=0x7f080090;
        public static final int lebian_new_version_available=0x7f0800ba;
        public static final int lebian_next_no_prompt=0x7f080091;
        public static final int lebian_no_sdcard=0x7f080092;
        public static final int lebian_no_update=0x7f080093;
        public static final int lebian_not_enought_space=0x7f080094;
        public static final int lebian_permiss_missing=0x7f080095;
        public static final int lebian_please_wait=0x7f080096;
        public static final int lebian_process_ongoing=0x7f080097;
        public static final int lebian_progress_loading=0x7f080098;
        public static final int lebian_quit_game=0x7f080099;
        public static final int lebian_rename_file_failed=0x7f08009a;
        public static final int lebian_resource_missing=0x7f08009b;
        public static final int lebian_resource_missing_query=0x7f08009c;
        public static final int lebian_restart_required=0x7f08009d;
        public static final int lebian_retry=0x7f08009e;
        public static final int lebian_secid_err=0x7f0800ca;
        public static final int lebian_space_not_enough_error=0x7f08009f;
        public static final int lebian_space_not_enough_for_download=0x7f0800a0;
        public static final int lebian_space_not_enough_for_game=0x7f0800a1;
        public static final int lebian_space_not_enough_for_generating_new_apk_file=0x7f0800a2;
        public static final int lebian_space_not_enough_for_generating_new_apk_file_new=0x7f0800a3;
        public static final int lebian_starting=0x7f0800a4;
        public static final int lebian_storage_phone=0x7f0800a5;
        public static final int lebian_storage_sd=0x7f0800a6;
        public static final int lebian_storage_space_requirement=0x7f0800a7;
        public static final int lebian_storage_space_requirement_dload=0x7f0800a8;
        public static final int lebian_switch_to_bg=0x7f0800a9;
        public static final int lebian_switch_to_full=0x7f0800aa;
        public static final int lebian_thanks_for_upgrade=0x7f0800ab;
        public static final int lebian_uninstall_dialog_titile=0x7f0800ac;
        public static final int lebian_update_available=0x7f0800ad;
        public static final int lebian_update_available_force_update_hint=0x7f0800ae;
        public static final int lebian_update_available_force_update_hint_size=0x7f0800af;
        public static final int lebian_update_available_update_hint=0x7f0800b0;
        public static final int lebian_update_available_update_hint_size=0x7f0800b1;
        public static final int lebian_version_size=0x7f0800b2;
        public static final int lebian_website_download=0x7f0800bb;
        public static final int talkappid=0x7f0800f9;
        public static final int talksecretId=0x7f0800fa;
    }
    public static final class style {
        /**  Base application theme. 
         */
        public static final int AppBaseTheme=0x7f0a000b;
        public static final int Lebian_Theme_ActivityProxy=0x7f0a00d0;
        public static final int Lebian_Theme_ActivityProxyT=0x7f0a00d1;
        public static final int Lebian_Theme_NoTitleBar_Fullscreen=0x7f0a00d2;
        public static final int Lebian_Theme_TrampolineActivity=0x7f0a00d3;
        public static final int lebian_DialogText=0x7f0a017e;
        public static final int lebian_DialogText_Button=0x7f0a017f;
        public static final int lebian_DialogText_Title=0x7f0a0180;
        public static final int lebian_activity_proxy=0x7f0a0181;
        public static final int lebian_activity_proxy_t=0x7f0a0182;
        public static final int lebian_checkbox=0x7f0a0183;
        public static final int lebian_dialog_theme=0x7f0a0184;
        public static final int lebian_main_app_theme=0x7f0a0185;
        public static final int lebian_note_down_tv=0x7f0a0186;
        public static final int lebian_text_progress_theme=0x7f0a0187;
        public static final int lebian_text_status_theme=0x7f0a0188;
        public static final int slot_loading_dialog=0x7f0a018a;
    }
    public static final class styleable {
        /**  Attributes that can be used with a lebian_loadingView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #lebian_loadingView_lebian_dot_color com.telvonor.unitylib:lebian_dot_color}</code></td><td></td></tr>
           <tr><td><code>{@link #lebian_loadingView_lebian_dot_count com.telvonor.unitylib:lebian_dot_count}</code></td><td></td></tr>
           </table>
           @see #lebian_loadingView_lebian_dot_color
           @see #lebian_loadingView_lebian_dot_count
         */
        public static final int[] lebian_loadingView = {
            0x7f010127, 0x7f010128
        };
        /**
          <p>This symbol is the offset where the {@link com.telvonor.unitylib.R.attr#lebian_dot_color}
          attribute's value can be found in the {@link #lebian_loadingView} array.
          @attr name com.telvonor.unitylib:lebian_dot_color
        */
        public static final int lebian_loadingView_lebian_dot_color = 0;
        /**
          <p>This symbol is the offset where the {@link com.telvonor.unitylib.R.attr#lebian_dot_count}
          attribute's value can be found in the {@link #lebian_loadingView} array.
          @attr name com.telvonor.unitylib:lebian_dot_count
        */
        public static final int lebian_loadingView_lebian_dot_count = 1;
    }
    public static final class xml {
        public static final int lebian_fp_paths=0x7f060000;
    }
}
