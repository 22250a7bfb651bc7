package com.game.good.canfield;

/*
 * テーマ管理
 */
public class ThemeManager {

  /*
   * テーマ取得
   */
  public static int getTheme(int index, boolean fullScreen) {
    // テーマ
    if (!fullScreen) {
      switch (index) {
      default:
      case 1:
        return R.style.ThemeDefault; // テーマ-デフォルト
      case 2:
        return R.style.ThemeDefaultLight; // テーマ-デフォルト(ライト)
      case 3:
        return R.style.ThemeDefaultDayNight; // テーマ-デフォルト(デイナイト)
      case 4:
        return R.style.ThemeBase; // テーマ-Base
      case 5:
        return R.style.ThemeHolo; // テーマ-Holo
      case 6:
        return R.style.ThemeHoloLight; // テーマ-Holo(ライト)
      case 7:
        return R.style.ThemeMaterial; // テーマ-マテリアル
      case 8:
        return R.style.ThemeMaterialLight; // テーマ-マテリアル(ライト)
      }
    }
    else {
      switch (index) {
      case 1:
        return R.style.ThemeDefaultFull; // テーマ-デフォルト
      case 2:
        return R.style.ThemeDefaultLightFull; // テーマ-デフォルト(ライト)
      case 3:
        return R.style.ThemeDefaultDayNightFull; // テーマ-デフォルト(デイナイト)
      case 4:
        return R.style.ThemeBaseFull; // テーマ-Base
      case 5:
        return R.style.ThemeHoloFull; // テーマ-Holo
      case 6:
        return R.style.ThemeHoloLightFull; // テーマ-Holo(ライト)
      case 7:
        return R.style.ThemeMaterialFull; // テーマ-マテリアル
      case 8:
        return R.style.ThemeMaterialLightFull; // テーマ-マテリアル(ライト)
      default:
        return R.style.ThemeDefault; // テーマ-デフォルト
      }
    }
  }
}
