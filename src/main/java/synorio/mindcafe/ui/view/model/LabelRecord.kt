/*
 * Realm-stored object with one nullable string that can be written but not read here.
 */
package synorio.mindcafe.ui.view.model

import io.realm.RealmObject

open class LabelRecord : RealmObject() {
    fun updateValue(newValue: String?) {
        this.value = newValue
    }

    private var value: String? = null
}
