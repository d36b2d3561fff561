package com.evralix.remotecontrol;

/**
 * 定义遥控器一些字符常量
 */
public final class R {
    private R() {

    }


    public  static final class string{

        private string(){

        }
        public static final int app_name = 2131690258;
    }
}
