/*
 * Stateless string helpers for saving and reading text data: a repeating-key character shift and
 * its inverse, literal substring replace and split, delimiter join and split for string, int, long
 * and boolean arrays, a partial circular array shift, date and time formatting, and digit
 * extraction. Booleans are written as the words in VALUE_TRUE and VALUE_FALSE and read back from
 * them. The join methods and the split methods are meant as pairs, so the same delimiter must be
 * used on both sides.
 */
package com.game.good.common;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/*
 * 共通処理
 */
public class Common {
  // テキストファイル上でこれらの文字列は使えません。
  public final static String VALUE_NULL = "null";
  /**
   * convertStringToBoolean treats only an exact "true" as true; every other text, including
   * "null", reads as false.
   */
  public final static String VALUE_TRUE = "true";
  public final static String VALUE_FALSE = "false";
  
  /*
   * 暗号化(文字列と文字列によって単純置換)
   */
  static public String encrypt(String plainText, String cryptoText) {
    // Each character is shifted up by the key character at the same position, with the key
    // repeating; with key "ab", the text "xyz" becomes x+a, y+b, z+a. The char cast wraps the sum
    // at 65536. An empty key makes charAt(0) throw StringIndexOutOfBoundsException.
    StringBuffer result = new StringBuffer();

    int idx2 = 0;

    for (int idx = 0; idx < plainText.length(); idx++) {
      // 文字を置換する
      result.append((char)(plainText.charAt(idx) + cryptoText.charAt(idx2)));

      idx2++;
      if (cryptoText.length() <= idx2) {
        idx2 = 0;
      }
    }

    return result.toString();
  }

  /*
   * 復号(文字列と文字列によって単純置換)
   */
  static public String decrypt(String cryptoText, String plainText) {
    // Subtracts the same repeating key; char arithmetic wraps at 65536, so decrypt(encrypt(p, k),
    // k) returns p.
    StringBuffer result = new StringBuffer();

    int idx2 = 0;

    for (int idx = 0; idx < cryptoText.length(); idx++) {
      // 文字を置換する
      result.append((char)(cryptoText.charAt(idx) - plainText.charAt(idx2)));

      idx2++;
      if (plainText.length() <= idx2) {
        idx2 = 0;
      }
    }

    return result.toString();
  }
  
  /*
   * 文字置換
   */
  static public String replaceString(String org, String before, String after) {
    // Scans left to right and replaces non-overlapping matches; after a match it jumps past it, so
    // replacing "aa" with "b" in "aaa" gives "ba".
    StringBuffer result = new StringBuffer();
    
    int orgLen = org.length();
    int beforeLen = before.length();
    int idx = 0;

    while (idx < orgLen) {
      boolean matchFlg = true;

      // 文字列をつなげると長さがオーバーする場合
      if (idx + beforeLen > orgLen) {
        result.append(org.charAt(idx));
        idx++;
        continue;
      }
      
      // 文字列のマッチチェック
      for (int idx2 = 0; idx2 < beforeLen; idx2++) {
        if (org.charAt(idx + idx2) != before.charAt(idx2)) {
          matchFlg = false;
          break;
        }

        matchFlg = true;
      }
      if (matchFlg == false) {
        result.append(org.charAt(idx));
        idx++;
        continue;
      }

      // 置換する
      result.append(after);
      idx += beforeLen;
    }

    return result.toString();
  }
  
  /*
   * 文字分割
   */
  static public String[] splitString(String text, String initVal, int retCnt) {
    // Cuts the text at each literal occurrence of initVal. When retCnt > 0, cutting stops after
    // retCnt pieces and the rest becomes one last piece, so "a,b,c" with "," and 1 gives ["a",
    // "b,c"]. With retCnt 0 there is no limit, and a trailing delimiter leaves a final empty
    // piece: "a,b," gives ["a", "b", ""].
    ArrayList<String> items = new ArrayList<String>();
    StringBuffer buf = new StringBuffer();

    int orgLen = text.length();
    int beforeLen = initVal.length();
    int idx = 0;

    while (idx < orgLen) {
      // 文字列をつなげると長さがオーバーする場合
      if ((idx + beforeLen) > orgLen) {
        buf.append(text.charAt(idx));
        idx++;
        continue;
      }
      
      // 文字列のマッチチェック
      boolean matchFlg = true;
      for (int idx2 = 0; idx2 < beforeLen; idx2++) {
        if (text.charAt(idx + idx2) != initVal.charAt(idx2)) {
          matchFlg = false;
          break;
        }
        matchFlg = true;
      }
      if (matchFlg == false) {
        buf.append(text.charAt(idx));
        idx++;
        continue;
      }

      items.add(buf.toString());
      buf = new StringBuffer();
      idx += beforeLen;
      if ((retCnt > 0) && (items.size() >= retCnt)) {
        break;
      }
    }

    // When the loop ran to the end, idx already equals orgLen and nothing is copied; this only
    // adds text after the retCnt break.
    for (int idx2 = idx; idx2 < orgLen; idx2++) {
      buf.append(text.charAt(idx2));
    }
    items.add(buf.toString());

    return items.toArray(new String[0]);
  }

  /*
   * 文字配列結合
   */
  public static String joinStringArray(String[] values, String delimitor) {
    // The delimiter goes only between items, so an empty array gives "" and one item gives just
    // that item.
    StringBuffer str = new StringBuffer();
    
    for (int idx = 0; idx < values.length; idx++) {
      str.append(values[idx]);
      if (idx < values.length - 1) {
        str.append(delimitor);
      }
    }
    
    return str.toString();
  }
  
  /*
   * 数値配列結合
   */
  public static String joinIntegerArray(int[] values, String delimitor) {
    StringBuffer str = new StringBuffer();
    
    for (int idx = 0; idx < values.length; idx++) {
      str.append(values[idx]);
      if (idx < values.length - 1) {
        str.append(delimitor);
      }
    }
    
    return str.toString();
  }
  
  /*
   * 数値配列変換
   */
  public static int[] splitToIntegerArray(String text, String delimitor) {
    // String.split reads delimitor as a regular expression, so characters such as . or | must be
    // escaped. A limit of -1 keeps trailing empty items. An empty text yields one empty item, and
    // Integer.parseInt then throws NumberFormatException.
    String[] items = text.split(delimitor, -1);
    int[] values = new int[items.length];
    
    for (int idx = 0; idx < items.length; idx++) {
      values[idx] = Integer.parseInt(items[idx]);
    }
    
    return values;
  }
  
  /*
   * 数値配列結合
   */
  public static String joinLongArray(long[] values, String delimitor) {
    StringBuffer str = new StringBuffer();
    
    for (int idx = 0; idx < values.length; idx++) {
      str.append(values[idx]);
      if (idx < values.length - 1) {
        str.append(delimitor);
      }
    }
    
    return str.toString();
  }
  
  /*
   * 数値配列変換
   */
  public static long[] splitToLongArray(String text, String delimitor) {
    // Same splitting rules as splitToIntegerArray, with Long.parseLong.
    String[] items = text.split(delimitor, -1);
    long[] values = new long[items.length];
    
    for (int idx = 0; idx < items.length; idx++) {
      values[idx] = Long.parseLong(items[idx]);
    }
    
    return values;
  }
  
  /*
   * boolean値配列結合
   */
  public static String joinBooleanArray(boolean[] values, String delimitor) {
    String[] convertValues = new String[values.length];
    for (int idx = 0; idx < values.length; idx++) {
      convertValues[idx] = convertBooleanToString(values[idx]);
    }
    
    return joinStringArray(convertValues, delimitor);
  }
  
  /*
   * boolean値配列変換
   */
  public static boolean[] splitToBooleanArray(String text, String delimitor) {
    // Same regular-expression split; each item that is not exactly "true" becomes false.
    String[] items = text.split(delimitor, -1);
    boolean[] values = new boolean[items.length];
    
    for (int idx = 0; idx < items.length; idx++) {
      values[idx] = convertStringToBoolean(items[idx]);
    }
    
    return values;
  }
  
  /*
   * 変換：boolean→文字列
   */
  public static String convertBooleanToString(boolean value) {
    if (value) {
      return VALUE_TRUE;
    }
    
    return VALUE_FALSE;
  }
  
  /*
   * 変換：文字列→boolean
   */
  public static boolean convertStringToBoolean(String value) {
    if (value.equals(VALUE_TRUE)) {
      return true;
    }
    else if (value.equals(VALUE_FALSE)) {
      return false;
    }
    
    return false;
  }

  /*
   * 文字配列のシフト(左)
   * ※先頭から[length]個の要素だけ循環シフトする。
   */
  public static String[] shiftLeftStringArray(String[] org, int offset, int length) {
    // A left shift is a right shift by the negated offset.
    return shiftRightStringArray(org, -offset, length);
  }
  
  /*
   * 文字配列のシフト(右)
   * ※先頭から[length]個の要素だけ循環シフトする。
   */
  public static String[] shiftRightStringArray(String[] org, int offset, int length) {
    // Only the first length elements rotate: the element at idx moves to (idx + offset) mod
    // length. [A,B,C,D] with offset 1 and length 3 gives [C,A,B,D], and elements from index length
    // onward stay in place.
    String[] dest = new String[org.length];
    
    for (int idx = 0; idx < org.length; idx++) {
      if (idx >= length) {
        dest[idx] = org[idx];
        continue;
      }
      
      // Java's % keeps the sign of the left operand, so -1 % 3 is -1, and adding length turns it
      // into 2.
      int idx2 = (idx + offset) % length; // マイナス値の可能性あり
      if (idx2 < 0) {
        idx2 = idx2 + length;
      }
      dest[idx2] = org[idx];
    }
    
    return dest;
  }
  
  /*
   * 日付文字列取得
   */
  public static String getDateTimeString() {
    Date tmpDate = new Date(System.currentTimeMillis());
    // Formats as month/day/year hours:minutes in the default time zone.
    SimpleDateFormat dateFmt = new SimpleDateFormat("MM/dd/yyyy HH:mm");
    return dateFmt.format(tmpDate);
  }
  
  /*
   * 時刻文字列取得
   */
  public static String getTimeString() {
    Date tmpDate = new Date(System.currentTimeMillis());
    // EE is the short weekday name in the default locale, and zz is the time zone abbreviation.
    SimpleDateFormat timeFmt = new SimpleDateFormat("MM-dd-yyyy (EE) HH:mm:ss.SSS zz");
    return timeFmt.format(tmpDate);
  }
  
  /*
   * 時刻文字列取得(ミリ秒を時分秒に変換)
   * (例)時分秒→1:23:04 分秒→12:34 秒→56
   */
  public static String getTimeString(long milliTime, String delimitor) {
    final long MILLISEC_SECOND = 1000; // 1秒のミリ秒数
    final long MILLISEC_MINUTE = MILLISEC_SECOND * 60; // 1分のミリ秒数
    final long MILLISEC_HOUR = MILLISEC_MINUTE * 60; // 1時間のミリ秒数
    
    // ミリ秒→秒・分・時に変換
    long hour = milliTime / MILLISEC_HOUR;
    long minute = (milliTime - hour * MILLISEC_HOUR ) / MILLISEC_MINUTE;
    long second = (milliTime - hour * MILLISEC_HOUR - minute * MILLISEC_MINUTE) / MILLISEC_SECOND;

    List<String> items = new ArrayList<String>();
    if (hour > 0) {
      items.add(String.valueOf(hour));
    }
    // 時または分が存在する場合は分を追加(時がある場合は2桁)
    if (hour > 0 || minute > 0) {
      if (hour == 0) {
        items.add(String.valueOf(minute));
      }
      else {
        items.add(String.format("%02d", minute));
      }
    }
    // 秒を追加(時または分がある場合は2桁)
    if (hour > 0 || minute > 0) {
      items.add(String.format("%02d", second));
    }
    else {
      items.add(String.valueOf(second));
    }
    
    return joinStringArray(items.toArray(new String[0]), delimitor);
  }

  /*
   * 数字配列取得
   */
  public static int[] getNumberArray(int value) {
    // The sign is dropped, so -305 gives [3, 0, 5], most significant digit first.
    if (value < 0) {
      value = Math.abs(value);
    }
    
    int digitLen = getDigitNumber(value);
    int[] values = new int[digitLen];
    
    // Fills from the last index; since digitLen is the exact digit count, value drops below 10
    // exactly when idx reaches 0.
    for (int idx = digitLen - 1; idx >= 0; idx--) {
      if (value >= 10) {
        values[idx] = value % 10;
        value /= 10;
      }
      else {
        values[idx] = value;
      }
    }
    
    return values;
  }
  
  /*
   * 桁数取得
   */
  public static int getDigitNumber(int value) {
    if (value < 0) {
      value = Math.abs(value);
    }

    // Starts at 1, so 0 counts as one digit.
    int digit = 1;
    while (true) {
      if (value >= 10) {
        value /= 10;
        digit++;
      }
      else {
        break;
      }
    }
    
    return digit;
  }
}
