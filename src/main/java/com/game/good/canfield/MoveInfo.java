/*
 * A serializable record describing one move: a move kind, a source and a destination each given as
 * a pile kind plus two indexes, up to two cards, and a free data object. The constructor sets
 * every int field to UNDEF (-1), so a caller can tell which parts were never filled in. The
 * setters and getters only store and return values, with no range checks.
 */
package com.game.good.canfield;

import java.io.Serializable;

/*
 * 移動情報
 */
public class MoveInfo implements Serializable {
  // 以下は定数
  public static int UNDEF = -1; // 未定義
  
  // 種別
  public static int MOVE_TYPE_CARD = 1; // カード
  public static int MOVE_TYPE_DRAW = 2; // 山札
  public static int MOVE_TYPE_STOCK = 3; // 山札→廃棄札
  
  // 移動元・移動先の種別
  public static int TYPE_FOUNDATION = 1; // ベース
  public static int TYPE_TABLEAU = 2; // 場のカード
  public static int TYPE_STOCK = 3; // 山札
  public static int TYPE_WASTE = 4; // 廃棄札
  public static int TYPE_RESERVE = 5; // 予備のカード置き場

  // 変数
  int moveType; // 種別
  int typeFrom; // 移動元の種別
  int indexFrom; // 移動元のインデックス
  int indexFrom2; // 移動元のインデックス(2)
  int typeTo; // 移動先の種別
  int indexTo; // 移動先のインデックス
  int indexTo2; // 移動先のインデックス(2)
  /**
   * The object is held in a field of a Serializable class, so Java serialization of a MoveInfo
   * fails with NotSerializableException if this object is not itself serializable.
   */
  Object data = null; // データ格納用

  // カード
  Card card = null;
  Card card2 = null;
  
  /*
   * コンストラクタ
   */
  public MoveInfo() {
    // Each int is reset to -1 rather than left at Java's default 0, because 0 could be read as a
    // valid index.
    moveType = UNDEF;
    typeFrom = UNDEF;
    indexFrom = UNDEF;
    indexFrom2 = UNDEF;
    typeTo = UNDEF;
    indexTo = UNDEF;
    indexTo2 = UNDEF;
    data = null;
  }

  /*
   * カード設定
   */
  public void setCard(Card c) {
    card = c;
  }

  /*
   * カード取得
   */
  public Card getCard() {
    return card;
  }
  
  /*
   * カード(2)設定
   */
  public void setCard2(Card c) {
    card2 = c;
  }

  /*
   * カード(2)取得
   */
  public Card getCard2() {
    return card2;
  }

  /*
   * 移動種別設定
   */
  public void setMoveType(int t) {
    moveType = t;
  }
  
  /*
   * 移動種別取得
   */
  public int getMoveType() {
    return moveType;
  }

  /*
   * 移動元の種別を設定
   */
  public void setTypeFrom(int t) {
    typeFrom = t;
  }
  
  /*
   * 移動元の種別を取得
   */
  public int getTypeFrom() {
    return typeFrom;
  }
  
  /*
   * 移動元のインデックスを設定
   */
  public void setIndexFrom(int idx) {
    indexFrom = idx;
  }
  
  /*
   * 移動元のインデックスを取得
   */
  public int getIndexFrom() {
    return indexFrom;
  }

  /*
   * 移動元のインデックス(2)を設定
   */
  public void setIndexFrom2(int idx) {
    indexFrom2 = idx;
  }
  
  /*
   * 移動元のインデックス(2)を取得
   */
  public int getIndexFrom2() {
    return indexFrom2;
  }
  
  /*
   * 移動先の種別を設定
   */
  public void setTypeTo(int t) {
    typeTo = t;
  }

  /*
   * 移動先の種別を取得
   */
  public int getTypeTo() {
    return typeTo;
  }

  /*
   * 移動先のインデックスを設定
   */
  public void setIndexTo(int idx) {
    indexTo = idx;
  }
  
  /*
   * 移動先のインデックスを取得
   */
  public int getIndexTo() {
    return indexTo;
  }

  /*
   * 移動先のインデックス(2)を設定
   */
  public void setIndexTo2(int idx) {
    indexTo2 = idx;
  }
  
  /*
   * 移動先のインデックス(2)を取得
   */
  public int getIndexTo2() {
    return indexTo2;
  }

  /*
   * データ設定
   */
  public void setData(Object o) {
    data = o;
  }

  /*
   * データ取得
   */
  public Object getData() {
    return data;
  }
}
