// Stand-in for the GuideView library (not served here): only the members this project calls.
package smartdevelop.ir.eram.showcaseviewlib.config;

/** How a guide is dismissed; anywhere: by a touch anywhere on it. */
public enum DismissType { anywhere }
