// Stand-in for the Tencent SDK: an error of QQ sign-in.
package com.tencent.tauth;

public class UiError {
}
