// STAND-IN for a MarkdownView stylesheet type (the MarkdownView library is not served; this is not
// the real code): what MarkdownView.addStyleSheet takes, the CSS text put into the page's <style>.
package br.tiagohm.markdownview.css;

public interface StyleSheet {
    String toCss();
}
