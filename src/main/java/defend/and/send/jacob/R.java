package defend.and.send.jacob;

public final class R {
    public static final class array {
        public static final int aIIntelligenceList=0x7f050008;
        public static final int aIIntelligenceValues=0x7f050009;
        public static final int amountOfTeamsList=0x7f050004;
        public static final int amountOfTeamsValues=0x7f050005;
        public static final int fpsList=0x7f050000;
        public static final int fpsListValues=0x7f050001;
        public static final int gameDurationList=0x7f05000a;
        public static final int gameDurationValues=0x7f05000b;
        public static final int map2_3=0x7f050011;
        public static final int map2_3_1=0x7f05000d;
        public static final int map2_3_2=0x7f05000e;
        public static final int map2_4=0x7f050012;
        public static final int map2_4_1=0x7f05000f;
        public static final int map2_4_2=0x7f050010;
        public static final int maps=0x7f05000c;
        public static final int playersPerTeamList=0x7f050006;
        public static final int playersPerTeamValues=0x7f050007;
        public static final int rList=0x7f050002;
        public static final int rListValues=0x7f050003;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int background_shadow_color=0x7f060003;
        public static final int default_button_color=0x7f060004;
        public static final int shadow_color=0x7f060002;
        public static final int sub_picture_text_color=0x7f060001;
        public static final int text_color=0x7f060000;
    }
    public static final class dimen {
        public static final int button_text_size=0x7f070001;
        public static final int layout_margins=0x7f070003;
        public static final int shadowRadius=0x7f070004;
        public static final int sub_picture_text_size=0x7f070002;
        public static final int textSize=0x7f070000;
    }
    public static final class drawable {
        public static final int all_ammos=0x7f020000;
        public static final int all_strongholds=0x7f020001;
        public static final int all_strongholds1=0x7f020002;
        public static final int all_strongholds2=0x7f020003;
        public static final int all_strongholds3=0x7f020004;
        public static final int all_strongholds4=0x7f020005;
        public static final int all_strongholds5=0x7f020006;
        public static final int all_towers=0x7f020007;
        public static final int button_backgrounds=0x7f020008;
        public static final int create_button_normal_overlay=0x7f020009;
        public static final int create_button_pressed_overlay=0x7f02000a;
        public static final int drag_image=0x7f02000b;
        public static final int drag_image_rotated=0x7f02000c;
        public static final int grass_tile=0x7f02000d;
        public static final int ic_action_search=0x7f02000e;
        public static final int ic_launcher=0x7f02000f;
        public static final int icon=0x7f020010;
        public static final int income_button_text=0x7f020011;
        public static final int main_menu_background_edited=0x7f020012;
        public static final int military_titles=0x7f020013;
        public static final int military_titles_for_towers=0x7f020014;
        public static final int money_icon=0x7f020015;
        public static final int page_buttons_main=0x7f020016;
        public static final int page_buttons_main_pressed=0x7f020017;
        public static final int panel_parts_border=0x7f020018;
        public static final int pause_button=0x7f020019;
        public static final int placing_tower_while_barbarians_coming=0x7f02001a;
        public static final int player_1_icon=0x7f02001b;
        public static final int player_icon=0x7f02001c;
        public static final int player_icon_overlay=0x7f02001d;
        public static final int pop_up_panel_button_bitmap=0x7f02001e;
        public static final int pop_up_panel_button_normal_overlay=0x7f02001f;
        public static final int pop_up_panel_button_pressed_overlay=0x7f020020;
        public static final int pop_up_panel_text_background=0x7f020021;
        public static final int resume_button=0x7f020022;
        public static final int road_for_background=0x7f020023;
        public static final int road_tilesheet=0x7f020024;
        public static final int score_button_text=0x7f020025;
        public static final int sell_icon=0x7f020026;
        public static final int time_panel_background=0x7f020027;
        public static final int towers_button_text=0x7f020028;
        public static final int tree_tiles=0x7f020029;
        public static final int tutorial_button=0x7f02002a;
        public static final int tutorial_exit_button=0x7f02002b;
        public static final int tutorial_exit_button_overlay=0x7f02002c;
        public static final int tutorial_picture=0x7f02002d;
        public static final int units_attacking=0x7f02002e;
        public static final int units_attacking1=0x7f02002f;
        public static final int units_attacking2=0x7f020030;
        public static final int units_attacking3=0x7f020031;
        public static final int units_attacking4=0x7f020032;
        public static final int units_attacking5=0x7f020033;
        public static final int units_attacking6=0x7f020034;
        public static final int units_button_text=0x7f020035;
        public static final int units_in_menu=0x7f020036;
        public static final int units_walking=0x7f020037;
        public static final int units_walking1=0x7f020038;
        public static final int units_walking2=0x7f020039;
        public static final int units_walking3=0x7f02003a;
        public static final int units_walking4=0x7f02003b;
        public static final int units_walking5=0x7f02003c;
        public static final int units_walking6=0x7f02003d;
        public static final int upgrade_overlay=0x7f02003e;
    }
    public static final class id {
        public static final int annoyingAd=0x7f0b0005;
        public static final int annoyingAd1=0x7f0b001e;
        public static final int annoyingAd2=0x7f0b003b;
        public static final int bDefaultSettings=0x7f0b0020;
        public static final int bDefaultSettings2=0x7f0b003d;
        public static final int bHowToPlay=0x7f0b0008;
        public static final int bStartSinglePlayer=0x7f0b0021;
        public static final int bStartSinglePlayer2=0x7f0b003e;
        public static final int linearLayout2=0x7f0b000c;
        public static final int llForSinglePTab1=0x7f0b000e;
        public static final int llForSinglePTab2=0x7f0b0023;
        public static final int menu_settings=0x7f0b003f;
        public static final int newSPGame=0x7f0b0006;
        public static final int pb_1=0x7f0b0009;
        public static final int pb_2=0x7f0b0001;
        public static final int pb_3=0x7f0b0003;
        public static final int resumeSPGame=0x7f0b0007;
        public static final int rl_loading_screen=0x7f0b0000;
        public static final int singlePTab1=0x7f0b000d;
        public static final int singlePTab2=0x7f0b0022;
        public static final int singlePTabhost=0x7f0b000b;
        public static final int spAIIntelligence=0x7f0b0013;
        public static final int spAIIntelligencePrompt=0x7f0b0012;
        public static final int spGameDurationPrompt=0x7f0b0017;
        public static final int spHCounter=0x7f0b0019;
        public static final int spIncomeDefAmount=0x7f0b003a;
        public static final int spIncomeDefAmountPrompt=0x7f0b0039;
        public static final int spIncomeTimer=0x7f0b0038;
        public static final int spIncomeTimerPrompt=0x7f0b0037;
        public static final int spLLForGameDuration=0x7f0b0018;
        public static final int spMCounter=0x7f0b001a;
        public static final int spOuterLLForGameDuration=0x7f0b0016;
        public static final int spPlayersPerTeam=0x7f0b0011;
        public static final int spPlayersPerTeamPrompt=0x7f0b0010;
        public static final int spQuickGameDuration=0x7f0b0015;
        public static final int spQuickGameDurationPrompt=0x7f0b0014;
        public static final int spSCounter=0x7f0b001b;
        public static final int spShowTutorialCB=0x7f0b001d;
        public static final int spStrongholdAttackCB=0x7f0b001c;
        public static final int spStrongholdDamage=0x7f0b0026;
        public static final int spStrongholdDamagePrompt=0x7f0b0025;
        public static final int spStrongholdLife=0x7f0b002a;
        public static final int spStrongholdLifePrompt=0x7f0b0029;
        public static final int spStrongholdPrice=0x7f0b0028;
        public static final int spStrongholdPricePrompt=0x7f0b0027;
        public static final int spTowerDefPrice=0x7f0b002c;
        public static final int spTowerDefPricePrompt=0x7f0b002b;
        public static final int spUnitDefDamage=0x7f0b002e;
        public static final int spUnitDefDamagePrompt=0x7f0b002d;
        public static final int spUnitDefLife=0x7f0b0030;
        public static final int spUnitDefLifePrompt=0x7f0b002f;
        public static final int spUnitDefPrice=0x7f0b0032;
        public static final int spUnitDefPricePrompt=0x7f0b0031;
        public static final int spUnitIncomePercentage=0x7f0b0034;
        public static final int spUnitIncomePercentagePrompt=0x7f0b0033;
        public static final int spUnitKilledPercentage=0x7f0b0036;
        public static final int spUnitKilledPercentagePrompt=0x7f0b0035;
        public static final int subLL1ForSinglePTab1LL=0x7f0b000f;
        public static final int subLL1ForSinglePTab2LL=0x7f0b0024;
        public static final int subLL2ForSinglePTab1LL=0x7f0b001f;
        public static final int subLL2ForSinglePTab2LL=0x7f0b003c;
        public static final int tv_tips=0x7f0b000a;
        public static final int tv_tips_2=0x7f0b0002;
        public static final int tv_tips_3=0x7f0b0004;
    }
    public static final class layout {
        public static final int how_to_play=0x7f030000;
        public static final int loading_screen=0x7f030001;
        public static final int main=0x7f030002;
        public static final int singleplayer=0x7f030003;
    }
    public static final class menu {
        public static final int activity_main_menu=0x7f0a0000;
    }
    public static final class string {
        public static final int aIIntelligence=0x7f08000d;
        public static final int amountOfTeams=0x7f08000b;
        public static final int app_name=0x7f080000;
        public static final int bt_default=0x7f080004;
        public static final int bt_how_to_play=0x7f080003;
        public static final int bt_new_game=0x7f080001;
        public static final int bt_resume_game=0x7f080002;
        public static final int bt_start=0x7f080005;
        public static final int canStrongholdAttack=0x7f080010;
        public static final int defaultIncomeAmount=0x7f08001c;
        public static final int defaultStrongholdDamage=0x7f080012;
        public static final int defaultStrongholdLife=0x7f080014;
        public static final int defaultStrongholdPrice=0x7f080013;
        public static final int defaultTowerPrice=0x7f080015;
        public static final int defaultUnitDamage=0x7f080016;
        public static final int defaultUnitLife=0x7f080017;
        public static final int defaultUnitPrice=0x7f080018;
        public static final int fpsKey=0x7f080007;
        public static final int fpsMessage=0x7f080008;
        public static final int gameDuration=0x7f08000f;
        public static final int howToDonate=0x7f080022;
        public static final int howToNavigateMap=0x7f080020;
        public static final int howToNavigateMenu=0x7f08001f;
        public static final int howToPlay=0x7f08001e;
        public static final int howToReport=0x7f080021;
        public static final int incomeTimer=0x7f08001b;
        public static final int playersPerTeam=0x7f08000c;
        public static final int quickGameDuration=0x7f08000e;
        public static final int rKey=0x7f080009;
        public static final int rMessage=0x7f08000a;
        public static final int shouldTutorialBeShown=0x7f080011;
        public static final int soundCheckedKey=0x7f080006;
        public static final int subtextForHowToNavigateMenuPicture1=0x7f080023;
        public static final int subtextForHowToNavigateMenuPicture2=0x7f080024;
        public static final int subtextForHowToNavigateMenuPicture3=0x7f080025;
        public static final int subtextForHowToNavigateMenuPicture4=0x7f080026;
        public static final int unitIncomePercentage=0x7f080019;
        public static final int unitKilledPercentage=0x7f08001a;
        public static final int whatIsDnS=0x7f08001d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
    }
}
