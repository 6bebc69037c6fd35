/*
 * A WebChromeClient subclass that overrides nothing, so every callback keeps the base class
 * behaviour.
 */
package synorio.mindcafe.ui.view.refactoring.main

import android.webkit.WebChromeClient

class CustomWebChromeClient : WebChromeClient {
    constructor() : super() {

    }
}
