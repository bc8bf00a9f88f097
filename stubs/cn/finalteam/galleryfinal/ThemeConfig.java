// Stand-in for GalleryFinal's ThemeConfig (library not served): the picker has one plain look.
package cn.finalteam.galleryfinal;

public class ThemeConfig {
    public static class Builder {
        public ThemeConfig build() {
            return new ThemeConfig();
        }
    }
}
