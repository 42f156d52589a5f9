// Stand-in for the QQ SDK (com.tencent.tauth.UiError): the error handed to IUiListener.onError;
// the stand-in never fails, and the app reads none of its fields.
package com.tencent.tauth;

public class UiError {
}
