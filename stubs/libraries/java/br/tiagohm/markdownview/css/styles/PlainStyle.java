// STAND-IN for the MarkdownView stylesheet the app names obfuscated as
// br.tiagohm.markdownview.a.a.b_2 (ProfileFragment); the MarkdownView library is not served and
// this is not the real code. A small readable style; the caller is pointed at this class.
package br.tiagohm.markdownview.css.styles;

import br.tiagohm.markdownview.css.StyleSheet;

public class PlainStyle implements StyleSheet {
    @Override
    public String toCss() {
        return "body{font-family:sans-serif;line-height:1.5;padding:8px;color:#333;word-wrap:break-word}"
                + "h1,h2,h3,h4,h5,h6{margin:0.8em 0 0.4em}"
                + "pre{white-space:pre-wrap}";
    }
}
