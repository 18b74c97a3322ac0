package com.example.myapplication;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int max = 0x7f0302b6;

    public static final int ringColor = 0x7f030349;

    public static final int ringProgressColor = 0x7f03034a;

    public static final int ringWidth = 0x7f03034b;

    public static final int style = 0x7f03039a;

    public static final int textColor = 0x7f0303fa;

    public static final int textIsDisplayable = 0x7f030407;

    public static final int textSize = 0x7f03040d;
  }

  public static final class color {
    private color() {}

    public static final int black = 0x7f050021;

    public static final int clear_color = 0x7f05002f;

    public static final int gray_color = 0x7f05005f;

    public static final int grapView = 0x7f05005e;

    public static final int purple_200 = 0x7f05023e;

    public static final int purple_500 = 0x7f05023f;

    public static final int purple_700 = 0x7f050240;

    public static final int ring_color = 0x7f050242;

    public static final int ring_progress_color = 0x7f050243;

    public static final int teal_200 = 0x7f050250;

    public static final int teal_700 = 0x7f050251;

    public static final int white = 0x7f050257;
  }

  public static final class dimen {
    private dimen() {}

    public static final int fab_margin = 0x7f060092;
  }

  public static final class drawable {
    private drawable() {}

    public static final int background_crycle = 0x7f070057;

    public static final int background_dialog_xieyi = 0x7f070058;

    public static final int bg_progressbar = 0x7f070059;

    public static final int bton_bg = 0x7f070062;

    public static final int closebton_off = 0x7f070063;

    public static final int closebton_on = 0x7f070064;

    public static final int huangkedu = 0x7f07006a;

    public static final int huankedudi = 0x7f07006b;

    public static final int ic_back = 0x7f07006c;

    public static final int img_loading = 0x7f070076;

    public static final int linear_border = 0x7f070077;

    public static final int mastela_text = 0x7f070080;

    public static final int mindlehuan = 0x7f07008b;

    public static final int musicbton_off = 0x7f070096;

    public static final int musicbton_on = 0x7f070097;

    public static final int netbton_bg = 0x7f070099;

    public static final int netbton_on = 0x7f07009a;

    public static final int netbton_open = 0x7f07009b;

    public static final int nextbton_off = 0x7f07009c;

    public static final int nextbton_on = 0x7f07009d;

    public static final int playbton_off = 0x7f0700aa;

    public static final int playbton_on = 0x7f0700ab;

    public static final int pointer = 0x7f0700ac;

    public static final int shape_yuan = 0x7f0700ad;

    public static final int swing1_off = 0x7f0700ae;

    public static final int swing1_on = 0x7f0700af;

    public static final int swing2_off = 0x7f0700b0;

    public static final int swing2_on = 0x7f0700b1;

    public static final int swing3_off = 0x7f0700b2;

    public static final int swing3_on = 0x7f0700b3;

    public static final int swing4_off = 0x7f0700b4;

    public static final int swing4_on = 0x7f0700b5;

    public static final int swing5_off = 0x7f0700b6;

    public static final int swing5_on = 0x7f0700b7;

    public static final int swingdown = 0x7f0700b8;

    public static final int swingup = 0x7f0700b9;

    public static final int textview_border = 0x7f0700bc;

    public static final int timing1_off = 0x7f0700bd;

    public static final int timing1_on = 0x7f0700be;

    public static final int timing2_off = 0x7f0700bf;

    public static final int timing2_on = 0x7f0700c0;

    public static final int timing3_off = 0x7f0700c1;

    public static final int timing3_on = 0x7f0700c2;
  }

  public static final class id {
    private id() {}

    public static final int FILL = 0x7f080004;

    public static final int FirstFragment = 0x7f080006;

    public static final int STROKE = 0x7f08000d;

    public static final int SecondFragment = 0x7f08000f;

    public static final int action_FirstFragment_to_SecondFragment = 0x7f080037;

    public static final int action_SecondFragment_to_FirstFragment = 0x7f080038;

    public static final int activity_main = 0x7f08004c;

    public static final int button_first = 0x7f08006b;

    public static final int button_music = 0x7f08006c;

    public static final int button_next = 0x7f08006d;

    public static final int button_play = 0x7f08006e;

    public static final int button_second = 0x7f08006f;

    public static final int close_app = 0x7f080087;

    public static final int close_button = 0x7f080088;

    public static final int dance_down = 0x7f08009a;

    public static final int dance_pointer = 0x7f08009b;

    public static final int dance_up = 0x7f08009c;

    public static final int go_Log = 0x7f0800d5;

    public static final int image_back = 0x7f0800e9;

    public static final int listView = 0x7f080100;

    public static final int mSwing1Button = 0x7f080104;

    public static final int mSwing2Button = 0x7f080105;

    public static final int mSwing3Button = 0x7f080106;

    public static final int mSwing4Button = 0x7f080107;

    public static final int mSwing5Button = 0x7f080108;

    public static final int mTiming1Button = 0x7f080109;

    public static final int mTiming2Button = 0x7f08010a;

    public static final int mTiming3Button = 0x7f08010b;

    public static final int message_text = 0x7f080123;

    public static final int myProgress = 0x7f080145;

    public static final int nav_graph = 0x7f080147;

    public static final int network = 0x7f080150;

    public static final int progress = 0x7f080170;

    public static final int text = 0x7f0801cf;

    public static final int text_title = 0x7f0801d9;

    public static final int textview_first = 0x7f0801e0;

    public static final int textview_second = 0x7f0801e1;
  }

  public static final class layout {
    private layout() {}

    public static final int active_main_min_back = 0x7f0b001c;

    public static final int activity_main = 0x7f0b001d;

    public static final int activity_main_root = 0x7f0b001e;

    public static final int activity_zjlog = 0x7f0b001f;

    public static final int back_title_bar = 0x7f0b0020;

    public static final int dialog_loading = 0x7f0b0031;

    public static final int fragment_first = 0x7f0b0032;

    public static final int fragment_second = 0x7f0b0033;

    public static final int item = 0x7f0b0034;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0d0000;

    public static final int ic_launcher_round = 0x7f0d0001;
  }

  public static final class navigation {
    private navigation() {}

    public static final int nav_graph = 0x7f0e0000;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f10001c;

    public static final int first_fragment_label = 0x7f100029;

    public static final int hello_first_fragment = 0x7f10002a;

    public static final int hello_second_fragment = 0x7f10002b;

    public static final int next = 0x7f100082;

    public static final int previous = 0x7f100088;

    public static final int second_fragment_label = 0x7f10008a;

    public static final int title_activity_zjlog = 0x7f10008c;
  }

  public static final class style {
    private style() {}

    public static final int AppBarOverlay = 0x7f110008;

    public static final int NoActionBar = 0x7f110129;

    public static final int PopupOverlay = 0x7f110138;

    public static final int Theme_MyApplication = 0x7f110240;

    public static final int TitleBarImage = 0x7f1102a3;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] RingProgressBar = { 0x7f0302b6, 0x7f030349, 0x7f03034a, 0x7f03034b, 0x7f03039a, 0x7f0303fa, 0x7f030407, 0x7f03040d };

    public static final int RingProgressBar_max = 0;

    public static final int RingProgressBar_ringColor = 1;

    public static final int RingProgressBar_ringProgressColor = 2;

    public static final int RingProgressBar_ringWidth = 3;

    public static final int RingProgressBar_style = 4;

    public static final int RingProgressBar_textColor = 5;

    public static final int RingProgressBar_textIsDisplayable = 6;

    public static final int RingProgressBar_textSize = 7;
  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules = 0x7f130000;

    public static final int data_extraction_rules = 0x7f130001;
  }
}
