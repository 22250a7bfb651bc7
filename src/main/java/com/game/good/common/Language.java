package com.game.good.common;

/*
 * 言語
 */
public class Language {
  /**
   * Values of the language setting; "ja" is the ISO 639-1 code for Japanese.
   */
  public static String DEFAULT = "default"; // デフォルト
  public static String JA = "ja"; // 日本語
}
