package com.brinotra.map;

public final class R {
    public static final class string {
        public static final int app_name = 2131230733;
    }
    public static final class drawable {
        public static final int ic_device = 2130837881;
        public static final int ic_loc = 2130838067;
    	public static final int ic_map_inertial_loc_point = 2130838106;
        public static final int ic_map_location = 2130838108;
        public static final int ic_map_loc_point = 2130838107;     
        public static final int ic_map_path_end = 2130838114;
        public static final int ic_map_path_change = 2130838113;
        public static final int ic_map_path_start = 2130838115;
        public static final int ic_map_compass = 2130838091;
        public static final int ic_map_cashier = 2130838086;
        public static final int ic_map_toilet = 2130838132;   
        public static final int ic_map_escalator = 2130838101; 
        public static final int ic_map_elevator = 2130838096;
        public static final int ic_map_service = 2130838122;
        public static final int ic_map_stair = 2130838125;   
        public static final int ic_map_textpoint_blue_2x = 2130838130;
        
        public static final int ic_map_cashier_h = 2130838087;
        public static final int ic_map_toilet_h = 2130838133;
        public static final int ic_map_escalator_h = 2130838102;
        public static final int ic_map_elevator_h = 2130838097;
        public static final int ic_map_service_h = 2130838123;
        public static final int ic_map_stair_h = 2130838126;
        public static final int ic_map_daijin = 2130838092;
        public static final int ic_map_zhekou = 2130838138;
        public static final int ic_map_youhui = 2130838137;
        public static final int ic_map_tiyan = 2130838131;
        public static final int ic_map_diyong = 2130838094;
        public static final int ic_map_duihuan = 2130838095;
        public static final int ic_map_arrow_2x = 2130838082;
    }

    public static final class color {
        public static final int fastlane_background = 2131165201;
        public static final int search_opaque = 2131165202;
        public static final int detail_background = 2131165203;
        public static final int soft_opaque = 2131165204;
        public static final int img_soft_opaque = 2131165205;
        public static final int img_full_opaque = 2131165206;
        public static final int black_opaque = 2131165207;
        public static final int black = 2131165208;
        public static final int white = 2131165209;
        public static final int orange_transparent = 2131165210;
        public static final int orange = 2131165211;
        public static final int yellow = 2131165212;
        public static final int background_gradient_end = 2131165200;
        public static final int background_gradient_start = 2131165199;
        public static final int default_background = 2131165213;
    }
}
