package com.coder.ccsdy.activity;

public final class R {
	
    public static final class id {
        public static final int livelesson_back=2131231634;
        public static final int livelesson_title=2131231868;//标题
        public static final int livelesson_type=2131231870;	//类型
        public static final int livelesson_prompt_text1=2131231632;
        public static final int livelesson_prompt_text2=2131231633;
        public static final int livelesson_refresh=2131231635;//刷新
        public static final int livelesson_img=2131231869;			//图片
        public static final int liveLessonDetails_videoType=2131231877;
        public static final int liveLessonDetails_title=2131231878;	//直播详情 。。。标题
        public static final int liveLessonDetails_time=2131231879;		//直播详情 。。。时间
        public static final int liveLesson_Recommended_Layout=2131231830;
        public static final int liveLessonDetails_timeLayout=2131231871;		//直播详情 显示的时间 。。。布局
        public static final int liveLessonDetails_timeLayout_day=2131231872;	//直播详情 显示的时间 。。。布局  日
        public static final int liveLessonDetails_timeLayout_year=2131231873;	//直播详情 显示的时间 。。。布局  年
        public static final int liveLessonDetails_typeImg=2131231874;			//直播详情 类型的图片
        public static final int liveLessonDetails_teacherImg=2131232160;		//直播详情 老师的图片
        public static final int liveLessonDetails_teacherName=2131232161;		//直播详情 老师的名字
        public static final int liveLessonDetails_teacherPresentation=2131232162;		//直播详情 简介
        public static final int liveCourse=2131231733;
        public static final int leftListView=2131230983;
        public static final int imageView=2131232502;
        public static final int header_zong_layout=2131231555;
        public static final int header_zong_layout_bg=2131231556;
        public static final int item_grida_image=2131231862;
        public static final int head_no_read_img=2131231169;
        public static final int left=2131230726;
        public static final int left_bottom=2131230732;
        public static final int left_top=2131230733;
        public static final int imgs_gv=2131231229;		// 图片列表	
        public static final int listen_ly=2131231223;		// 语音控件
        public static final int listen_tiao=2131231225;
        public static final int listen_time_tx=2131231227;	// 录音时间
        public static final int imgs_ly=2131231205;
        public static final int grid_ly=2131231737;
        public static final int gridview=2131230722;
        public static final int hint_tx=2131231248;
        public static final int hint_list=2131230868;
        public static final int item_im_face=2131231820;
        public static final int item_zong_ly=2131231864;	// 总布局
        public static final int item_myListview_image_layout=2131232062;
        public static final int img=2131231325;
        public static final int isPublic=2131231600;
        public static final int item_myListview_text_layout=2131232068;
        public static final int item_myListview_item_root=2131232070;
        public static final int item_myListview_item_date=2131232071;
        public static final int item_myListview_item_type=2131232072;
        public static final int item_myListview_item_content=2131232069;
        public static final int item_myListview_item_name=2131232066;
        public static final int item_myListview_item_text=2131232064;
        public static final int item_myListview_item_view=2131232063;
        public static final int item_myListview_item_jiantou=2131232065;
        public static final int item_myListview_item_layout=2131232067;
        public static final int item_popupwindows_Photo=2131232080;
        public static final int item_popupwindows_camera=2131232078;
        public static final int item_popupwindows_cancel=2131232084;
        public static final int item_popupwindows_text=2131232082;
        public static final int join_class_bt=2131232480;
        public static final int head_view=2131232463; 
        public static final int guanyu1=2131230860;
        public static final int guanyu2=2131230861;
        public static final int head_fenge=2131230830;
        public static final int hit_number_text=2131232259;
        public static final int info_layout=2131232185;
        public static final int hit_img=2131232260;
        public static final int jiaru_link=2131230858;
        public static final int join_tx=2131232157;
        public static final int include_auditnotthrough_bottom=2131231457;
        public static final int item_main_class_topics1_voice_ly=2131231894;
        public static final int item_main_class_topics1_gambit_info_layout=2131231912;
        public static final int item_main_class_topics1_gambit_content_text=2131231893;
        public static final int item_main_class_topics1_img1=2131231901;
        public static final int item_main_class_topics1_img2=2131231902;
        public static final int item_main_class_topics1_img3=2131231903;
        public static final int item_main_class_topics1_img4=2131231904;
        public static final int item_main_class_topics1_img5=2131231905;
        public static final int item_main_class_topics1_img6=2131231906;
        public static final int item_main_class_topics1_img7=2131231907;
        public static final int item_main_class_topics1_img8=2131231908;
        public static final int item_main_class_topics1_img9=2131231909;
        public static final int item_main_class_topics1_imgsize_tx=2131231910;
        public static final int item_main_class_topics1_layout=2131231886;
        public static final int item_main_class_topics1_look_img=2131231913;
        public static final int item_main_class_topics1_look_number_text=2131231914;
        public static final int item_main_class_topics1_pic_ly=2131231899;
        public static final int item_main_class_topics1_question_linear=2131231887;
        public static final int item_main_class_topics1_question_user_inf_ly=2131231888;
        public static final int item_main_class_topics1_reply_img=2131231915;
        public static final int item_main_class_topics1_reply_number_text=2131231916;
        public static final int item_main_class_topics1_user_classname=2131231892;
        public static final int item_main_class_topics1_user_head_img=2131231889;
        public static final int item_main_class_topics1_user_name=2131231890;
        public static final int item_main_class_topics1_user_sex=2131231891;
        public static final int item_main_class_topics1_user_time=2131231911;
        public static final int item_main_class_topics1_video_question_bj_layout=2131231895;
        public static final int item_main_class_topics1_video_question_img=2131231896;
        public static final int item_main_class_topics1_voice_progress_header=2131231897;
        public static final int item_main_class_topics1_voice_time_text=2131231898;
        
        public static final int item_main_class_topics2_gambit_content_text=2131231924;
        
        
        public static final int item_main_class_topics2_gambit_info_layout=2131231943;
        public static final int item_main_class_topics2_img1=2131231932;
        public static final int item_main_class_topics2_img2=2131231933;
        public static final int item_main_class_topics2_img3=2131231934;
        public static final int item_main_class_topics2_img4=2131231935;
        public static final int item_main_class_topics2_img5=2131231936;
        public static final int item_main_class_topics2_img6=2131231937;
        public static final int item_main_class_topics2_img7=2131231938;
        public static final int item_main_class_topics2_img8=2131231939;
        public static final int item_main_class_topics2_img9=2131231940;
        
        
        public static final int item_main_class_topics2_imgsize_tx=2131231941;
        public static final int item_main_class_topics2_layout=2131231917;//总体
        public static final int item_main_class_topics2_look_img=2131231944;
        public static final int item_main_class_topics2_look_number_text=2131231945;
        public static final int item_main_class_topics2_pic_ly=2131231930; //图片布局
        public static final int item_main_class_topics2_question_linear=2131231918; //问题布局
        public static final int item_main_class_topics2_question_user_inf_ly=2131231919;
        public static final int item_main_class_topics2_reply_img=2131231946;
        public static final int item_main_class_topics2_reply_number_text=2131231947;//答题数量
        public static final int item_main_class_topics2_user_classname=2131231923; //班级
        public static final int item_main_class_topics2_user_head_img=2131231920;
        public static final int item_main_class_topics2_user_name=2131231921; //名字
        public static final int item_main_class_topics2_user_sex=2131231922; //性别
        public static final int item_main_class_topics2_user_time=2131231942; //时间
        public static final int item_main_class_topics2_video_question_bj_layout=2131231926; //视频开始
        public static final int item_main_class_topics2_video_question_img=2131231927;  
        public static final int item_main_class_topics2_voice_progress_header=2131231928;
        public static final int item_main_class_topics2_voice_time_text=2131231929;
        public static final int item_main_class_topics2_voice_ly=2131231925; //语音布局 
        
        
        
        public static final int item_main_class_topics3_gambit_content_text=2131231955;  //正文
        public static final int item_main_class_topics3_gambit_info_layout=2131231974;
        public static final int item_main_class_topics3_img1=2131231963;
        public static final int item_main_class_topics3_img2=2131231964;
        public static final int item_main_class_topics3_img3=2131231965;
        public static final int item_main_class_topics3_img4=2131231966;
        public static final int item_main_class_topics3_img5=2131231967;
        public static final int item_main_class_topics3_img6=2131231968;
        public static final int item_main_class_topics3_img7=2131231969;
        public static final int item_main_class_topics3_img8=2131231970;
        public static final int item_main_class_topics3_img9=2131231971;
        public static final int item_main_class_topics3_imgsize_tx=2131231972;
        public static final int item_main_class_topics3_layout=2131231948;//总体
        public static final int item_main_class_topics3_look_img=2131231975;
        public static final int item_main_class_topics3_look_number_text=2131231976;
        public static final int item_main_class_topics3_pic_ly=2131231961; //图片布局
        public static final int item_main_class_topics3_question_linear=2131231949; //问题布局
        public static final int item_main_class_topics3_question_user_inf_ly=2131231950;
        public static final int item_main_class_topics3_reply_img=2131231977;
        public static final int item_main_class_topics3_reply_number_text=2131231978;//答题数量
        public static final int item_main_class_topics3_user_classname=2131231954; //班级
        public static final int item_main_class_topics3_user_head_img=2131231951;
        public static final int item_main_class_topics3_user_name=2131231952; //名字
        public static final int item_main_class_topics3_user_sex=2131231953; //性别
        public static final int item_main_class_topics3_user_time=2131231973; //时间
        public static final int item_main_class_topics3_video_question_bj_layout=2131231957; //视频开始
        public static final int item_main_class_topics3_video_question_img=2131231958;  
        public static final int item_main_class_topics3_voice_progress_header=2131231959;
        public static final int item_main_class_topics3_voice_time_text=2131231960;
        public static final int item_main_class_topics3_voice_ly=2131231956;
        
        public static final int item_main_class_topics_1theme_gambit_content_text_ly1=2131231983;  //正文
        public static final int item_main_class_topics_1theme_gambit_content_text_ly2=2131231986;
        public static final int item_main_class_topics_1theme_gambit_content_text_ly3=2131231989;
        public static final int item_main_class_topics_1theme_layout=2131231979; //总体
        public static final int item_main_class_topics_1theme_question_linear=2131231980;//问题布局
        public static final int item_main_class_topics_1theme_question_user_inf_ly1=2131231981;
        public static final int item_main_class_topics_1theme_question_user_inf_ly2=2131231984;
        public static final int item_main_class_topics_1theme_question_user_inf_ly3=2131231987;
        public static final int item_main_class_topics_1theme_user_head_img_ly1=2131231982;
        public static final int item_main_class_topics_1theme_user_head_img_ly2=2131231985;
        public static final int item_main_class_topics_1theme_user_head_img_ly3=2131231988;
        
        public static final int item_main_class_topics_2theme_gambit_content_text=2131231996;  //正文
        public static final int item_main_class_topics_2theme_gambit_info_layout=2131231998;
        public static final int item_main_class_topics_2theme_layout=2131231990; //总体
        public static final int item_main_class_topics_2theme_look_img=2131231999;
        public static final int item_main_class_topics_2theme_look_number_text=2131232000;//围观数量
        public static final int item_main_class_topics_2theme_question_user_inf_ly=2131231991;
        public static final int item_main_class_topics_2theme_reply_img=2131232001; //答题图片
        public static final int item_main_class_topics_2theme_reply_number_text=2131232002;//答题数量
        public static final int item_main_class_topics_2theme_user_classname=2131231995;//班级
        public static final int item_main_class_topics_2theme_user_head_img=2131231992;//头像
        public static final int item_main_class_topics_2theme_user_name=2131231993;//名字
        public static final int item_main_class_topics_2theme_user_sex=2131231994;//性别
        public static final int item_main_class_topics_2theme_user_time=2131231997;//时间
        
        public static final int item_main_class_topics_3theme_gambit_content_text_ly=2131232007;  //正文
        public static final int item_main_class_topics_3theme_layout=2131232003; //总体
        public static final int item_main_class_topics_3theme_question_linear=2131232004;//问题布局
        public static final int item_main_class_topics_3theme_question_user_inf_ly=2131232005;
        public static final int item_main_class_topics_3theme_user_head_img_ly=2131232006; //头像
        
        
        public static final int img_post_button=2131230933;
        public static final int listView=2131231680;
        public static final int inputBar=2131231720;
        
        public static final int joinCourse=2131231415;
        public static final int joinCourseLy=2131231414;
        public static final int joinLayout=2131231413;
        public static final int lackBalance=2131230791;
        public static final int launcher_btn=2131231318;
        public static final int left_next_student=2131232547;
        public static final int left_next_teacher=2131232557;
       
        public static final int likeNum=2131232367;//总的点赞数
        public static final int hScrollView=2131232498;
        public static final int listview=2131232536;
        public static final int group_zong_layout=2131231431;
        public static final int group_zong_ly=2131232526;
       
        public static final int include_auditnotthrough_top=2131231446;
        public static final int include_auditnotthrough_toplayout1=2131231447;
        public static final int include_auditnotthrough_toplayout1_img=2131231448;
        public static final int include_auditnotthrough_toplayout1_classname=2131231449;
        public static final int include_auditnotthrough_toplayout2=2131231450;
        public static final int include_auditnotthrough_toplayout2_img=2131231451;
        public static final int include_auditnotthrough_toplayout2_aduitprofessional=2131231452;
        public static final int include_auditnotthrough_toplayout2_aduitprofessionalsex=2131231453;
        public static final int include_auditnotthrough_toplayout2_aduitid=2131231454;
        public static final int include_auditnotthrough_toplayout2_aduittime=2131231455;
        public static final int include_auditnotthrough_bottomaudittime=2131231458;
        public static final int include_auditnotthrough_bottomauditperssonal=2131231459;
        public static final int include_ifauditnotthrough__img=2131231456;
      
        public static final int include_auditthrough_toplayout1_img=2131231462;
        public static final int include_auditthrough_top=2131231460;
        public static final int include_auditthrough_toplayout1=2131231461;
        public static final int include_auditthrough_toplayout1_classname=2131231463;
        public static final int include_auditthrough_toplayout2=2131231464;
        public static final int include_auditthrough_toplayout2_img=2131231465;
        public static final int include_auditthrough_toplayout2_aduitid=2131231468;
        public static final int include_auditthrough_toplayout2_aduittime=2131231469;//时间
        public static final int include_auditthrough_toplayout2_aduitidsex=2131231467;   //性别
        public static final int include_auditthrough_toplayout2_aduitprofessional=2131231466;
        
        public static final int include_auditthrough_bottomauditperssonal=2131231473;
        public static final int include_auditthrough_bottom=2131231471;
        public static final int include_auditthrough_bottomaudittime=2131231472;
        public static final int include_ifauditthrough__img=2131231470;//审核是否通过的符号
        
        
        public static final int include_toaudit_top=2131231474;
        public static final int include_toaudit_toplayout1_img=2131231476;
        public static final int include_toaudit_toplayout1_classname=2131231477; //班级
        public static final int include_toaudit_toplayout2_img=2131231479;
        public static final int include_toaudit_toplayout2_aduitid=2131231482;
        public static final int include_toaudit_toplayout2_aduittime=2131231483;
        public static final int include_toaudit_toplayout2_aduitprofessional=2131231480;
        public static final int include_toaudit_toplayout2_aduitprofessionalsex=2131231481;
        
        public static final int include_toaudit_toplayout1=2131231475;  
        public static final int include_toaudit_toplayout2=2131231478;
      
        public static final int include_toaudit_buttonrefused=2131231485;
        public static final int include_toaudit_buttonagree=2131231487;
        public static final int include_toaudit_bottomlayout1=2131231484;
        public static final int include_toaudit_bottomlayout1_image=2131231486;
     
    
        public static final int laucher_yun_img=2131231311;
        public static final int like_pe_num_ly=2131232365;
        public static final int like_num_ly=2131232366;//总的点赞布局
        
      
        public static final int itemScore=2131232578;
        public static final int join_study_ly=2131231621;
        public static final int like0_img=2131232368;
        public static final int like1_img=2131232369; //点赞
        public static final int like2_img=2131232370;
        public static final int like3_img=2131232371;
        public static final int like4_img=2131232372;
        public static final int img1=2131231526;
        public static final int img1_max=2131231525;
        public static final int img2=2131231527;
        public static final int img3=2131231528;
        public static final int img4=2131231530;
        public static final int img5=2131231531;
        public static final int img6=2131231532;
        public static final int img7=2131231534;
        public static final int img8=2131231535;
        public static final int img9=2131231536;
        
        public static final int like_count=2131232098;
        public static final int likeImage=2131232099;//点赞图标
        public static final int likeLy=2131232097;  //点赞布局
        public static final int listen_img=2131231226;
        public static final int iuser_name_sex0=2131231743;
        public static final int iuser_name_sex1=2131231759; //名字
        public static final int iv_changeEmailNumber_getEmailNumber_image=2131230909;
        
        
        public static final int iv_setting_user_photo=2131231353;  
        public static final int iv_setting_user_phone_jiantou=2131231370;
       
        public static final int iv_setting_user_username_jiantou=2131231374;
        
        
        
        public static final int iv_setting_user_photo_jiantou=2131231354;
        public static final int iv_setting_linestuid_arrow=2131231363;
        public static final int iv_setting_line0_arrow=2131231355;
        public static final int iv_setting_line1_arrow=2131231359;
        public static final int iv_setting_signature=2131231378;
        public static final int include_class_particulars=2131230952;
        public static final int jiazai_layout=2131230986;
        public static final int iv_setting_classname_image=2131230962;
        public static final int iv_setting_classintroduce=2131230980;
        public static final int livelesson_tabs=2131231104;
        public static final int livelesson_pager=2131231105;
        
        public static final int iv_forgotpassword_mold_select=2131231044;
        
        
        public static final int iv_emailforgotpassword=2131231046;
        public static final int iv_forgotpassword_email_line2_arrow=2131231067;
        public static final int iv_forgotpassword_email_line3_arrow=2131231070;
        public static final int iv_forgotpassword_email_line4_arrow=2131231074;
        public static final int iv_forgotpassword_email_line5_arrow=2131231717;
        public static final int head_ly=2131232528;
        
        public static final int iv_phoneforgotpassword=2131231045;
        public static final int iv_forgotpassword_phone_line2_arrow=2131231052;
        public static final int iv_forgotpassword_phone_line3_arrow=2131231055;
        public static final int iv_forgotpassword_phone_line4_arrow=2131231059;
        public static final int iv_forgotpassword_phone_line5_arrow=2131231718;
        public static final int iv_login_email_image=2131231111;
        public static final int iv_login_line_arrow=2131231113;
        public static final int iv_login_password_image=2131231115;

	public static final int imageRy=2131232090;
	public static final int join_class=2131232550;
	public static final int isSign=2131232121;

        public static final int group_check=2131232458;
        public static final int group_ly=2131232455;
        public static final int group_tx=2131232456;
        public static final int headerLy=2131230808;
        public static final int headr_bottom_ly=2131232380;
        public static final int history_list=2131230805;
        public static final int home_tabs=2131231077;
        public static final int horizontalListView=2131232405;
        public static final int hour=2131232586;
        public static final int image=2131230779;
        public static final int image0=2131232535;
        public static final int image1=2131232101;
        public static final int image2=2131232107;
        public static final int imageRely=2131231856;
        public static final int imageRemoveBtn=2131232503;
        public static final int imageView1=2131232590;
        public static final int imagesLinearLayout=2131232499;
        public static final int img_back=2131231096;
        public static final int img_back_layout=2131231095;
        public static final int img_download=2131231098;
        public static final int img_layout=2131231861;
        public static final int img_ly=2131231594;
        public static final int img_share=2131231097;
        public static final int include_class_particulars_down=2131230953;
        public static final int input_img=2131230939;
        public static final int introduceSwitch=2131231784;
        public static final int introduction=2131230774;
        public static final int item_popupwindows_dele=2131232391;
        public static final int item_popupwindows_dele_ly=2131232390;
        public static final int item_popupwindows_report=2131232393;
        public static final int item_popupwindows_report_ly=2131232392;
        public static final int iuser_name_sex=2131231517;
        public static final int iv=2131231866;
        public static final int iv_changeEmailNumber_line1_arrow=2131230911;
        public static final int iv_changeEmailNumber_line2_arrow=2131230915;
        public static final int iv_changePhoneNumber_getphonenumber_image=2131230920;
        public static final int iv_changePhoneNumber_line1_arrow=2131230922;
        public static final int iv_changePhoneNumber_line2_arrow=2131230926;
        public static final int iv_notify_name=2131231708;
        public static final int iv_notify_start=2131231705;
        public static final int iv_register_email_line1_arrow=2131231030;
        public static final int iv_register_email_line2_arrow=2131231022;
        public static final int iv_register_email_line3_arrow=2131231026;
        public static final int iv_register_email_line4_arrow=2131231034;
        public static final int iv_register_email_line5_arrow=2131231037;
        public static final int iv_register_phone_line1_arrow=2131231192;
        public static final int iv_register_phone_line2_arrow=2131231184;
        public static final int iv_register_phone_line3_arrow=2131231188;
        public static final int iv_register_phone_line4_arrow=2131231196;
        public static final int iv_register_phone_line5_arrow=2131231199;
        public static final int iv_setting_line2_arrow=2131231268;
        public static final int iv_setting_line3_arrow=2131231275;
        public static final int iv_setting_line4_arrow=2131231280;
        public static final int iv_setting_line5_arrow=2131231285;
        public static final int iv_setting_line_arrow=2131231263;
        public static final int iv_setting_username_arrow=2131231375;
        public static final int iv_setting_username_phone_arrow=2131231371;
        public static final int iv_setting_version_arrow=2131231284;
        public static final int joinAndSign=2131231622;
        public static final int leftBtn=2131231665;
        public static final int leftImage=2131230793;
        public static final int leftText=2131232330;
        public static final int linearLayProcess=2131231709;
        public static final int linearLayProcessStatus=2131231711;
        public static final int list=2131230783;
        public static final int list_ly=2131231510;
        public static final int liveLessonDetails_img=2131231876;
        }

}
