package com.rallelio.jzxsj;

public final class R {

    public static final class string {
        public static final int modify_vipcard_info_activity_v2_zip_code=0x7f080c95;

        public static final int modify_vipcard_info_activity_v3_jump=0x7f080caf;

        public static final int modify_vipcard_info_activity_v3_modify_success=0x7f080cb0;

        public static final int modify_vipcard_info_activity_v3_submit=0x7f080cae;

        public static final int modify_vipcard_info_item_activity_v2_choose_one_kind=0x7f080cb3;

        public static final int modify_vipcard_info_item_activity_v2_modify_info=0x7f080cb1;

        public static final int modify_vipcard_info_item_activity_v2_save=0x7f080cb2;

        public static final int modify_vipcard_mail=0x7f080d93;

        public static final int modify_vipcard_name=0x7f080d8f;

        public static final int modify_vipcard_occupation=0x7f080d98;

        public static final int modify_vipcard_phone=0x7f080d92;

        public static final int modify_vipcard_receive_info=0x7f080d9d;

        public static final int modify_vipcard_record_of_formal_schooling=0x7f080d96;

        public static final int modify_vipcard_remark=0x7f080d9a;

        public static final int modify_vipcard_sex=0x7f080d91;

        public static final int modify_vipcard_transport=0x7f080d99;

        public static final int modify_vipcard_zipcode=0x7f080d95;

        public static final int modify_xyh_vipcard_info_activity_address=0x7f080d0d;

        public static final int modify_xyh_vipcard_info_activity_area=0x7f080d01;

        public static final int modify_xyh_vipcard_info_activity_attention_info=0x7f080d27;

        public static final int modify_xyh_vipcard_info_activity_birthday=0x7f080d02;

        public static final int modify_xyh_vipcard_info_activity_choose_attention_info=0x7f080d28;

        public static final int modify_xyh_vipcard_info_activity_choose_go_supermarke_time=0x7f080d12;

        public static final int modify_xyh_vipcard_info_activity_choose_hobby=0x7f080d26;

        public static final int modify_xyh_vipcard_info_activity_choose_income=0x7f080d1e;

        public static final int modify_xyh_vipcard_info_activity_choose_profession=0x7f080d1c;

        public static final int modify_xyh_vipcard_info_activity_choose_receive_info_way=0x7f080d2a;

        public static final int modify_xyh_vipcard_info_activity_choose_record_of_formal_schooling=0x7f080d16;

        public static final int modify_xyh_vipcard_info_activity_choose_sex=0x7f080d06;

        public static final int modify_xyh_vipcard_info_activity_choose_transport=0x7f080d20;

        public static final int modify_xyh_vipcard_info_activity_family_name=0x7f080d13;

        public static final int modify_xyh_vipcard_info_activity_go_supermarke_time=0x7f080d11;

        public static final int modify_xyh_vipcard_info_activity_hobby=0x7f080d25;

        public static final int modify_xyh_vipcard_info_activity_income=0x7f080d1d;

        public static final int modify_xyh_vipcard_info_activity_input_address=0x7f080d0e;

        public static final int modify_xyh_vipcard_info_activity_input_family_name=0x7f080d14;

        public static final int modify_xyh_vipcard_info_activity_input_license_plate_number=0x7f080d22;

        public static final int modify_xyh_vipcard_info_activity_input_mailbox=0x7f080d0c;

        public static final int modify_xyh_vipcard_info_activity_input_mobile=0x7f080d0a;

        public static final int modify_xyh_vipcard_info_activity_input_name=0x7f080d04;

        public static final int modify_xyh_vipcard_info_activity_input_phone=0x7f080d08;

        public static final int modify_xyh_vipcard_info_activity_input_remark=0x7f080d24;

        public static final int modify_xyh_vipcard_info_activity_input_right_mailbox=0x7f080d2e;

        public static final int modify_xyh_vipcard_info_activity_input_wedding_anniversary=0x7f080d18;

        public static final int modify_xyh_vipcard_info_activity_input_work_unit=0x7f080d1a;

        public static final int modify_xyh_vipcard_info_activity_input_zip_code=0x7f080d10;

        public static final int modify_xyh_vipcard_info_activity_license_plate_numbert=0x7f080d21;

        public static final int modify_xyh_vipcard_info_activity_mailbox=0x7f080d0b;

        public static final int modify_xyh_vipcard_info_activity_mobile=0x7f080d09;

        public static final int modify_xyh_vipcard_info_activity_modify_info=0x7f080d2c;

        public static final int modify_xyh_vipcard_info_activity_name=0x7f080d03;

        public static final int modify_xyh_vipcard_info_activity_phone=0x7f080d07;

        public static final int modify_xyh_vipcard_info_activity_profession=0x7f080d1b;

        public static final int modify_xyh_vipcard_info_activity_receive_info_way=0x7f080d29;

        public static final int modify_xyh_vipcard_info_activity_record_of_formal_schooling=0x7f080d15;

        public static final int modify_xyh_vipcard_info_activity_remark=0x7f080d23;

        public static final int modify_xyh_vipcard_info_activity_save=0x7f080d2d;

        public static final int modify_xyh_vipcard_info_activity_sex=0x7f080d05;

        public static final int modify_xyh_vipcard_info_activity_submiting=0x7f080d2f;

        public static final int modify_xyh_vipcard_info_activity_transport=0x7f080d1f;

        public static final int modify_xyh_vipcard_info_activity_wedding_anniversary=0x7f080d17;

        public static final int modify_xyh_vipcard_info_activity_work_unit=0x7f080d19;

        public static final int modify_xyh_vipcard_info_activity_write_info=0x7f080d2b;

        public static final int modify_xyh_vipcard_info_activity_zip_code=0x7f080d0f;

        public static final int modify_xyh_vipcard_info_item_activity_choose_one_kind=0x7f080d33;

        public static final int modify_xyh_vipcard_info_item_activity_modify_info=0x7f080d31;

        public static final int modify_xyh_vipcard_info_item_activity_save=0x7f080d32;

        public static final int modify_xyh_vipcard_info_item_activity_write_info=0x7f080d30;

        public static final int money=0x7f080e1b;

        public static final int money_time_tips_after=0x7f08008f;

        public static final int money_time_tips_before=0x7f08008e;

        public static final int month_info=0x7f080ecf;

        public static final int month_name_format=0x7f080e1f;

        public static final int more=0x7f080efb;

        public static final int more_adapter_about=0x7f0803ca;

        public static final int more_adapter_check_version=0x7f0803c9;

        public static final int more_adapter_feedback_opinion=0x7f0803c7;

        public static final int more_adapter_game=0x7f0803c4;

        public static final int more_adapter_help=0x7f0803c5;

        public static final int more_adapter_mall_brief_introduction=0x7f0803c8;

        public static final int more_adapter_message=0x7f0803c3;

        public static final int more_adapter_new_version=0x7f0803cb;

        public static final int more_adapter_newest_version=0x7f0803cc;

        public static final int more_adapter_share_to_friend=0x7f0803c6;

        public static final int more_fragment_more=0x7f0803cd;

        public static final int more_fragment_use_help=0x7f0803ce;

        public static final int movie_acquired_fragment_nervous=0x7f0803e4;

        public static final int movie_acquired_fragment_not_support_online_shopping=0x7f0803df;

        public static final int movie_acquired_fragment_not_support_ticket=0x7f0803e0;

        public static final int movie_acquired_fragment_over=0x7f0803e2;

        public static final int movie_acquired_fragment_plan=0x7f0803e1;

        public static final int movie_acquired_fragment_sold_out=0x7f0803e5;

        public static final int movie_acquired_fragment_stop_sold=0x7f0803e6;

        public static final int movie_acquired_fragment_sufficient=0x7f0803e3;

        public static final int movie_booking=0x7f080e04;

        public static final int movie_card=0x7f080e07;

        public static final int movie_cinema_activity_cinema_list=0x7f0803dd;

        public static final int movie_cinema_activity_cinema_name=0x7f0803de;

        public static final int movie_details_activity_v3_comments=0x7f0803ea;

        public static final int movie_details_activity_v3_common_like=0x7f0803eb;

        public static final int movie_details_activity_v3_movie_type=0x7f0803e9;

        public static final int movie_director=0x7f080e02;

        public static final int movie_duration=0x7f080dff;

        public static final int movie_groupon=0x7f080e08;

        public static final int movie_introduction=0x7f080e0b;

        public static final int movie_language=0x7f080e01;

        public static final int movie_list_activity_v3_3d=0x7f0803ef;

        public static final int movie_list_activity_v3_4d=0x7f0803f4;

        public static final int movie_list_activity_v3_build=0x7f0803fd;

        public static final int movie_list_activity_v3_choose_seat_pay_ticket=0x7f0803fb;

        public static final int movie_list_activity_v3_good_comments=0x7f080400;

        public static final int movie_list_activity_v3_hot_movie=0x7f0803ec;

        public static final int movie_list_activity_v3_like_num=0x7f0803f0;

        public static final int movie_list_activity_v3_list=0x7f0803ee;

        public static final int movie_list_activity_v3_look_movie=0x7f0803fc;

        public static final int movie_list_activity_v3_minutes=0x7f0803fe;

        public static final int movie_list_activity_v3_movie_name=0x7f0803f3;

        public static final int movie_list_activity_v3_movie_time_today=0x7f0803f1;

        public static final int movie_list_activity_v3_movie_time_tomorrow=0x7f0803f2;

        public static final int movie_list_activity_v3_not_provide_indoor_location=0x7f0803fa;

        public static final int movie_list_activity_v3_poster=0x7f0803ed;

        public static final int movie_list_activity_v3_presell_movie=0x7f0803f7;

        public static final int movie_list_activity_v3_today=0x7f0803f8;

        public static final int movie_list_activity_v3_today_movie=0x7f0803f5;

        public static final int movie_list_activity_v3_tomorrow=0x7f0803f9;

        public static final int movie_list_activity_v3_tomorrow_movie=0x7f0803f6;

        public static final int movie_list_activity_v3_total_number=0x7f0803ff;

        public static final int movie_order=0x7f080ede;

        public static final int movie_order_details_activity_v2_alipay_pay=0x7f080409;

        public static final int movie_order_details_activity_v2_cancel=0x7f080406;

        public static final int movie_order_details_activity_v2_cancel_order_success=0x7f080413;

        public static final int movie_order_details_activity_v2_complete_payment=0x7f080416;

        public static final int movie_order_details_activity_v2_confirm=0x7f08040d;

        public static final int movie_order_details_activity_v2_confirm_delete=0x7f08040c;

        public static final int movie_order_details_activity_v2_confirm_order=0x7f08040f;

        public static final int movie_order_details_activity_v2_confirm_pay=0x7f080404;

        public static final int movie_order_details_activity_v2_frist_keep_order=0x7f080417;

        public static final int movie_order_details_activity_v2_keep_order=0x7f080414;

        public static final int movie_order_details_activity_v2_minute_has=0x7f080415;

        public static final int movie_order_details_activity_v2_order_detail=0x7f080405;

        public static final int movie_order_details_activity_v2_order_expired=0x7f080411;

        public static final int movie_order_details_activity_v2_order_number=0x7f080407;

        public static final int movie_order_details_activity_v2_order_time=0x7f080408;

        public static final int movie_order_details_activity_v2_pay_price_worry=0x7f080410;

        public static final int movie_order_details_activity_v2_pay_way=0x7f080403;

        public static final int movie_order_details_activity_v2_pay_way_worry=0x7f08040a;

        public static final int movie_order_details_activity_v2_prompt=0x7f08040b;

        public static final int movie_order_details_activity_v2_releasing_seat=0x7f080412;

        public static final int movie_order_details_activity_v2_take_ticket_phone=0x7f080402;

        public static final int movie_order_details_activity_v2_total_price=0x7f080401;

        public static final int movie_order_details_activity_v2_use=0x7f08040e;

        public static final int movie_order_submit_canceling_order=0x7f080426;

        public static final int movie_order_submit_check_not_pay_order=0x7f080421;

        public static final int movie_order_submit_confirm_submit=0x7f08041b;

        public static final int movie_order_submit_continue_submit=0x7f080425;

        public static final int movie_order_submit_delete_former_order=0x7f080423;

        public static final int movie_order_submit_hint_phone_number=0x7f08041a;

        public static final int movie_order_submit_lock_seat=0x7f08041d;

        public static final int movie_order_submit_look_former_order=0x7f080424;

        public static final int movie_order_submit_need_pay_order=0x7f080422;

        public static final int movie_order_submit_order_submit=0x7f08041c;

        public static final int movie_order_submit_phone_not_null=0x7f080427;

        public static final int movie_order_submit_row=0x7f08041e;

        public static final int movie_order_submit_seat=0x7f08041f;

        public static final int movie_order_submit_seats=0x7f080420;

        public static final int movie_order_submit_take_ticket_phone=0x7f080419;

        public static final int movie_order_submit_total_price=0x7f080418;

        public static final int movie_pay_list_util_members_sale=0x7f08047d;

        public static final int movie_pay_list_util_money=0x7f08047c;

        public static final int movie_pay_list_util_penny=0x7f08047e;

        public static final int movie_pay_list_util_unionpay=0x7f08047b;

        public static final int movie_pay_paying=0x7f0805bb;

        public static final int movie_pay_waiting=0x7f0805bc;

        public static final int movie_promotion=0x7f080e09;

        public static final int movie_qr_util_get_tickets=0x7f0805ea;

        public static final int movie_qr_util_handling=0x7f0805e9;

        public static final int movie_qr_util_scan_right_qr_code=0x7f0805eb;

        public static final int movie_release=0x7f080e00;

        public static final int movie_sales=0x7f080e06;

        public static final int movie_score=0x7f080dfe;

        public static final int movie_starring=0x7f080e03;

        public static final int movie_subprime_list_main_activity_after_tomorrow=0x7f08042b;

        public static final int movie_subprime_list_main_activity_not_provide_online_shopping=0x7f080428;

        public static final int movie_subprime_list_main_activity_preticket=0x7f08042c;

        public static final int movie_subprime_list_main_activity_today=0x7f080429;

        public static final int movie_subprime_list_main_activity_tomorrow=0x7f08042a;

        public static final int movie_tickets_adapter_row=0x7f0803e7;

        public static final int movie_tickets_adapter_seat=0x7f0803e8;

        public static final int movie_today_fragment_not_provide_online_shopping=0x7f08042d;

        public static final int movie_today_fragment_not_provide_sold_ticket=0x7f08042e;

        public static final int movie_tomorrew_fragment_not_provide_online_shopping=0x7f08042f;

        public static final int movie_tomorrew_fragment_not_provide_sold_ticket=0x7f080430;

        public static final int movie_tpye=0x7f080dfd;

        public static final int msg=0x7f080efc;

        public static final int multi_qr_util_cancel=0x7f0805f2;

        public static final int multi_qr_util_confirm=0x7f0805ee;

        public static final int multi_qr_util_go_photograph=0x7f0805f1;

        public static final int multi_qr_util_message=0x7f0805ef;

        public static final int multi_qr_util_scan_failed=0x7f0805f0;

        public static final int multi_qr_util_scan_right_qr_code=0x7f0805ec;

        public static final int multi_qr_util_self_help_potints=0x7f0805ed;

        public static final int multiple_choice_by_data_dialog_confirm=0x7f080b39;

        public static final int multiple_choice_by_data_dialog_multiple_choice=0x7f080b3a;

        public static final int multiple_choice_by_data_view_not_null=0x7f080b3b;

        public static final int my_auction_ticket_activity_redemption_code=0x7f0800aa;

        public static final int my_auction_ticket_activity_valid_until=0x7f0800ab;

        public static final int my_cash_tickets_adapter_guarantee_period=0x7f080a39;

        public static final int my_cash_tickets_adapter_yuan=0x7f080a38;

        public static final int my_cash_tickets_details_activity_dynamic_state_identifying_code=0x7f080a3c;

        public static final int my_cash_tickets_details_activity_guarantee_period=0x7f080a3d;

        public static final int my_cash_tickets_details_activity_ticket_detail=0x7f080a3a;

        public static final int my_cash_tickets_details_activity_ticket_number=0x7f080a3b;

        public static final int my_cash_tickets_list_activity_cash_tickets=0x7f080a3e;

        public static final int my_follow_activity_attention=0x7f0807ef;

        public static final int my_follow_activity_cancel=0x7f0807f5;

        public static final int my_follow_activity_failed=0x7f0807f2;

        public static final int my_follow_activity_moment=0x7f0807f1;

        public static final int my_follow_activity_network_problem=0x7f0807f3;

        public static final int my_follow_activity_not_attention_brank=0x7f0807f0;

        public static final int my_follow_activity_retry=0x7f0807f4;

        public static final int my_follow_adapter_catering=0x7f0807f8;

        public static final int my_follow_adapter_childen=0x7f0807fa;

        public static final int my_follow_adapter_convenient_service=0x7f0807fb;

        public static final int my_follow_adapter_delete=0x7f0807f6;

        public static final int my_follow_adapter_entertainment=0x7f0807f9;

        public static final int my_follow_adapter_shopping=0x7f0807f7;

        public static final int my_food_menu_activity_cancel=0x7f080802;

        public static final int my_food_menu_activity_delete=0x7f080805;

        public static final int my_food_menu_activity_edit=0x7f080804;

        public static final int my_food_menu_activity_header_text=0x7f0807fc;

        public static final int my_food_menu_activity_meal_unit=0x7f080803;

        public static final int my_food_menu_activity_network_anomaly=0x7f080800;

        public static final int my_food_menu_activity_no_data=0x7f0807fd;

        public static final int my_food_menu_activity_order=0x7f080806;

        public static final int my_food_menu_activity_please_wait=0x7f0807fe;

        public static final int my_food_menu_activity_request_failed=0x7f0807ff;

        public static final int my_food_menu_activity_try_again=0x7f080801;

        public static final int my_food_queue_details_activity_v2_already_passed=0x7f080809;

        public static final int my_food_queue_details_activity_v2_arrived_on_time=0x7f08080d;

        public static final int my_food_queue_details_activity_v2_cancel=0x7f08080e;

        public static final int my_food_queue_details_activity_v2_final_explanation_right=0x7f08080f;

        public static final int my_food_queue_details_activity_v2_header_text=0x7f080807;

        public static final int my_food_queue_details_activity_v2_in_front=0x7f08080b;

        public static final int my_food_queue_details_activity_v2_nobody_in_front_line=0x7f08080a;

        public static final int my_food_queue_details_activity_v2_please_wait=0x7f08080c;

        public static final int my_food_queue_details_activity_v2_processing=0x7f080808;

        public static final int my_food_queue_details_activity_v3_already_passed=0x7f080814;

        public static final int my_food_queue_details_activity_v3_back=0x7f08081d;

        public static final int my_food_queue_details_activity_v3_cancel=0x7f08081e;

        public static final int my_food_queue_details_activity_v3_collar_num=0x7f080819;

        public static final int my_food_queue_details_activity_v3_cur_is_not_time=0x7f080821;

        public static final int my_food_queue_details_activity_v3_dining=0x7f08081a;

        public static final int my_food_queue_details_activity_v3_final_explanation_right=0x7f080826;

        public static final int my_food_queue_details_activity_v3_header_text=0x7f080810;

        public static final int my_food_queue_details_activity_v3_hint_tip=0x7f080824;

        public static final int my_food_queue_details_activity_v3_in_front=0x7f080815;

        public static final int my_food_queue_details_activity_v3_msg_cancel=0x7f08081c;

        public static final int my_food_queue_details_activity_v3_msg_shop=0x7f08081f;

        public static final int my_food_queue_details_activity_v3_no_address=0x7f080812;

        public static final int my_food_queue_details_activity_v3_no_phone=0x7f080813;

        public static final int my_food_queue_details_activity_v3_ok=0x7f080820;

        public static final int my_food_queue_details_activity_v3_or=0x7f080822;

        public static final int my_food_queue_details_activity_v3_please_wait=0x7f080816;

        public static final int my_food_queue_details_activity_v3_processing=0x7f080811;

        public static final int my_food_queue_details_activity_v3_requeque=0x7f080825;

        public static final int my_food_queue_details_activity_v3_seated=0x7f080818;

        public static final int my_food_queue_details_activity_v3_tips=0x7f08081b;

        public static final int my_food_queue_details_activity_v3_use=0x7f080823;

        public static final int my_food_queue_details_activity_v3_waiting=0x7f080817;

        public static final int my_food_queue_list_activity_v2_header_text=0x7f080827;

        public static final int my_food_queue_list_activity_v3_header_text=0x7f080828;

        public static final int my_food_queue_list_adapter_v2_collar_num=0x7f080829;

        public static final int my_food_queue_list_adapter_v2_modify=0x7f08082b;

        public static final int my_food_queue_list_adapter_v2_note_info=0x7f08082c;

        public static final int my_food_queue_list_adapter_v2_wait_for=0x7f08082a;

        public static final int my_food_queue_list_adapter_v3_collar_number=0x7f080832;

        public static final int my_food_queue_list_adapter_v3_modify=0x7f080830;

        public static final int my_food_queue_list_adapter_v3_no_address=0x7f08082e;

        public static final int my_food_queue_list_adapter_v3_no_phone=0x7f08082d;

        public static final int my_food_queue_list_adapter_v3_note_info=0x7f080831;

        public static final int my_food_queue_list_adapter_v3_wait_for=0x7f08082f;

        public static final int my_food_scheduled_details_activity_v2_arrived=0x7f08083b;

        public static final int my_food_scheduled_details_activity_v2_arrived_on_time=0x7f08083c;

        public static final int my_food_scheduled_details_activity_v2_back=0x7f080847;

        public static final int my_food_scheduled_details_activity_v2_book_failed=0x7f080841;

        public static final int my_food_scheduled_details_activity_v2_book_other_time=0x7f08083f;

        public static final int my_food_scheduled_details_activity_v2_book_succeed=0x7f080839;

        public static final int my_food_scheduled_details_activity_v2_cancel_booking=0x7f080838;

        public static final int my_food_scheduled_details_activity_v2_canceled=0x7f080840;

        public static final int my_food_scheduled_details_activity_v2_customers_unit=0x7f080835;

        public static final int my_food_scheduled_details_activity_v2_did_not_arrive_on_time=0x7f08083d;

        public static final int my_food_scheduled_details_activity_v2_final_explanation_right=0x7f080848;

        public static final int my_food_scheduled_details_activity_v2_header_text=0x7f080833;

        public static final int my_food_scheduled_details_activity_v2_msg=0x7f080846;

        public static final int my_food_scheduled_details_activity_v2_order_invalid=0x7f08083e;

        public static final int my_food_scheduled_details_activity_v2_order_is_overdue=0x7f080844;

        public static final int my_food_scheduled_details_activity_v2_overdue=0x7f080843;

        public static final int my_food_scheduled_details_activity_v2_processing=0x7f080834;

        public static final int my_food_scheduled_details_activity_v2_shop_is_confirming=0x7f080837;

        public static final int my_food_scheduled_details_activity_v2_the_time_is_full=0x7f080842;

        public static final int my_food_scheduled_details_activity_v2_title=0x7f080845;

        public static final int my_food_scheduled_details_activity_v2_verification_code=0x7f08083a;

        public static final int my_food_scheduled_details_activity_v2_waiting_for_confirm=0x7f080836;

        public static final int my_food_scheduled_list_activity_v2_header_text=0x7f080849;

        public static final int my_food_scheduled_list_activity_v2_processing=0x7f08084a;

        public static final int my_food_scheduled_list_item_v2_arrived=0x7f08084e;

        public static final int my_food_scheduled_list_item_v2_book_failed=0x7f080851;

        public static final int my_food_scheduled_list_item_v2_book_succeed=0x7f08084d;

        public static final int my_food_scheduled_list_item_v2_cancel=0x7f080853;

        public static final int my_food_scheduled_list_item_v2_canceled=0x7f080850;
    }

}
