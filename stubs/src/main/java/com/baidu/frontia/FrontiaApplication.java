// Stand-in for the Baidu Frontia SDK: the application base class; it sets nothing up.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
