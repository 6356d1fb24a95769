/*
 * Declares one callback that passes a response, as a String, to its implementer.
 */
package com.valtatec.duterte.ui.activities2.callbacks;

public interface ArticleCallbacks {
    void onArticleDetails(String response);
}
