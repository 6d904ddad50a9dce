/*
 * Application subclass kept in a static instance that onCreate sets, plus static status fields and
 * an environment whose enum constant carries a file name. getInstance makes a new General only
 * when none exists yet.
 */
package ru.altato.mobileDriver;

import android.app.Application;

/**
 * синглтон приложения
 */
public class General extends Application {

  /**
   * имя файла для окружения
   */
  public enum envType {
    MOBILE("l.lcn"), SCAN_MARK("s.lcn");

    public final String path;
    private envType(String p)
    {
      path = p;
    }
  }

  public static boolean ready = false;
  public static String lastMessage = "";

  public static General instance;
  public static General getInstance() {
    if(instance == null)
      instance = new General();
    return instance;
  }

  public envType environment = envType.MOBILE;

  static public final String decodedTag;

  static {
    // Built once at class load by XORing each character of the literal with 0x57.
    StringBuilder builder = new StringBuilder();
    for (char ch : "98#w;>429$23".toCharArray()) {
      builder.append((char) (ch ^ 0x57));
    }
    decodedTag = builder.toString();
  }

  @Override
  public final void onCreate ()
  {
    super.onCreate();
    instance = this;
  }
}
