/*
 * Maps a theme index from GameSettings and a full-screen flag to an Android style resource ID.
 * Each theme has a normal style and a matching "Full" style, and the flag picks which set is
 * searched. The method is static and keeps no state.
 */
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
      // default is listed before THEME_DEFAULT and falls through into it, so any unknown index
      // gives ThemeDefault.
      switch (index) {
      default:
      case GameSettings.THEME_DEFAULT:
        return R.style.ThemeDefault; // テーマ-デフォルト
      case GameSettings.THEME_DEFAULT_LIGHT:
        return R.style.ThemeDefaultLight; // テーマ-デフォルト(ライト)
      case GameSettings.THEME_DEFAULT_DAYNIGHT:
        return R.style.ThemeDefaultDayNight; // テーマ-デフォルト(デイナイト)
      case GameSettings.THEME_BASE:
        return R.style.ThemeBase; // テーマ-Base
      case GameSettings.THEME_HOLO:
        return R.style.ThemeHolo; // テーマ-Holo
      case GameSettings.THEME_HOLO_LIGHT:
        return R.style.ThemeHoloLight; // テーマ-Holo(ライト)
      case GameSettings.THEME_MATERIAL:
        return R.style.ThemeMaterial; // テーマ-マテリアル
      case GameSettings.THEME_MATERIAL_LIGHT:
        return R.style.ThemeMaterialLight; // テーマ-マテリアル(ライト)
      }
    }
    else {
      // Same indexes as above, each mapped to its Full variant.
      switch (index) {
      case GameSettings.THEME_DEFAULT:
        return R.style.ThemeDefaultFull; // テーマ-デフォルト
      case GameSettings.THEME_DEFAULT_LIGHT:
        return R.style.ThemeDefaultLightFull; // テーマ-デフォルト(ライト)
      case GameSettings.THEME_DEFAULT_DAYNIGHT:
        return R.style.ThemeDefaultDayNightFull; // テーマ-デフォルト(デイナイト)
      case GameSettings.THEME_BASE:
        return R.style.ThemeBaseFull; // テーマ-Base
      case GameSettings.THEME_HOLO:
        return R.style.ThemeHoloFull; // テーマ-Holo
      case GameSettings.THEME_HOLO_LIGHT:
        return R.style.ThemeHoloLightFull; // テーマ-Holo(ライト)
      case GameSettings.THEME_MATERIAL:
        return R.style.ThemeMaterialFull; // テーマ-マテリアル
      case GameSettings.THEME_MATERIAL_LIGHT:
        return R.style.ThemeMaterialLightFull; // テーマ-マテリアル(ライト)
      // An unknown index here yields R.style.ThemeDefault, the same style as the non-full-screen
      // fallback.
      default:
        return R.style.ThemeDefault; // テーマ-デフォルト
      }
    }
  }
}
