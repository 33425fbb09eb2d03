/*
 * Loads preset and automood configurations from bundled XML assets into shared static
 * SparseArrays, and writes presets back into a shared SETTINGS element. loadSettingsInBackground
 * runs loadAssetSettings on a coroutine under the companion-object lock. That method hands the
 * asset text to XmlFileManager.parse with this instance as listener, and onDocumentParsed forwards
 * to parseDocument. parseDocument fills moodPresets or presets, then calls onParseCompleted, which
 * posts an EventBus event. onReady caches the bundled default root in defaultConfig, which
 * parseDocument uses when it gets no document, and storePreset adds a preset and rebuilds the
 * element through savePresets.
 */
package app.device2

import android.content.Context
import android.util.Log
import android.util.SparseArray
import app.core.BpmTrack
import app.core.ControlGroup
import app.core.PrioritizedItem
import app.core.ViewStateHolder
import app.model.LabeledCount
import app.preset.PresetsChangedEvent
import events.AutomoodResetEvent
import app.xml.SettingsParseListener
import app.xml.SettingsSaveListener
import app.xml.XmlFileManager
import com.gartaro.djapp.DJApplication
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.StringReader
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jdom2.Document
import org.jdom2.Element
import org.jdom2.input.SAXBuilder
import project.gartaro.dassdk.xml.XMLManagerException
import kotlinx.coroutines.Dispatchers
import org.greenrobot.eventbus.EventBus

class SettingsManager(
    private val context: Context?,
    storageListener: StorageListener?
) : AppStorage(storageListener), SettingsParseListener, SettingsSaveListener {

    /**
     * These values travel as plain ints through the parser callbacks, and parseDocument and
     * onParseCompleted compare against them.
     */
    enum class PresetTag(val value: Int) {
        PRESET_DLM_TAG(0),
        AUTOMOOD_TAG(1),
        PRESET_XLM_TAG(2);
    }

    companion object {
        /**
         * Shared by every instance and overwritten on each load just before parsing.
         */
        private var fileName = "presetDefaultConfig.xml"

        /**
         * Shared output of savePresets, which clears and refills it on each call rather than
         * creating a new element.
         */
        val settingsElement: Element = Element("SETTINGS")
        /**
         * Filled by parseDocument, keyed by the integer parsed from each MOODPRESET ID.
         */
        val moodPresets: SparseArray<BpmTrack> = SparseArray()
        private val presets: SparseArray<ControlGroup> = SparseArray()

        /**
         * Stays null until onReady runs, so until then parseDocument with a null document finds no
         * root and does nothing.
         */
        var defaultConfig: Element? = null
            private set
    }

    private var initialLoad = true

    private fun loadAssetSettings(fileName: String, tag: PresetTag, initialLoad: Boolean) {
        // Kept on the instance because onDocumentParsed does not receive it and forwards it to
        // parseDocument.
        this.initialLoad = initialLoad
        // Only automood loads honour the requested file name; every other tag reads the bundled
        // default asset.
        val assetFile = when (tag) {
            PresetTag.AUTOMOOD_TAG -> fileName
            else -> "presetDefaultConfig.xml"
        }
        try {
            val outputStream = ByteArrayOutputStream()
            val inputStream = context?.assets?.open(assetFile)
            // If there is no context, nothing is copied and the parser receives empty text.
            if (inputStream != null) {
                // Copies in 10240-byte chunks until read returns a negative count at end of
                // stream.
                val buf = ByteArray(10240)
                while (true) {
                    val size = inputStream.read(buf)
                    if (size < 0) {
                        break
                    }
                    outputStream.write(buf, 0, size)
                }
                outputStream.close()
                inputStream.close()
            }
            val s = outputStream.toString()
            try {
                SettingsManager.fileName = fileName
                XmlFileManager.parse(s, this, tag.value)
            } catch (e: XMLManagerException) {
                // Parse failures are rewrapped with the tag value so the error reaches
                // onParseError instead of the outer catch.
                onParseError(XMLManagerException(LabeledCount(e.message, tag.value)), tag.value)
            }
        } catch (e: Exception) {
            Log.e("SettingsManager", "Unable to read asset file $assetFile", e)
        }
    }

    override fun onDocumentParsed(doc: Document?, root: Element?, tag: Int): Boolean {
        parseDocument(doc, tag, initialLoad)
        return true
    }

    override fun onWriteDocument(file: File, doc: Document?, tag: Int) {

    }

    override fun onParseCompleted(doc: Document?, root: Element?, tag: Int) {
        // Automood loads post a plain event, while preset loads post a sticky one so subscribers
        // that register later still receive it.
        if (tag == PresetTag.AUTOMOOD_TAG.value) {
            EventBus.getDefault().post(AutomoodResetEvent())
        } else {
            // Preset buttons relabel once the presets exist (a background load ends here).
            EventBus.getDefault().postSticky(PresetsChangedEvent())
        }
    }

    override fun onParseError(e: XMLManagerException, tag: Int) {
        Log.d("SettingsManager", "Unable to parse document", e)
    }

    override fun getFolderPath(): String {
        return DJApplication.instance.settingsPath
    }

    override fun onReady() {
        val reader = context?.assets?.open("presetDefaultConfig.xml")?.bufferedReader()
        val s = reader.use { it?.readText() }
        // Reads the entire default asset and keeps only its root element.
        defaultConfig = SAXBuilder().build(StringReader(s ?: "")).rootElement
    }

    fun savePresets(): Unit = synchronized(SettingsManager) {
        // The first call finds an empty element; later calls find the VERSION attribute and clear
        // the previous PRESETS child, so it does not accumulate.
        if (settingsElement.hasAttributes()) {
            settingsElement.removeContent()
        }
        settingsElement.setAttribute("VERSION", "1")
        var el: Element? = null
        val dlmPresets = Element("PRESETS")
        val length = presets.size()
        var i = 0
        // With three presets, i takes 0, 1 and 2, then the size check breaks at 3, so the length
        // comparison below never ends the loop early.
        outmost@ while (i >= 0) {
            if (i >= presets.size()) {
                break
            }
            val controlGroup = presets.valueAt(i)
            if (controlGroup != null) {
                val dlm = Element("PRESET")
                dlm.setAttribute("ID", controlGroup.title)
                dlm.setAttribute("NAME", controlGroup.subtitle)

                // Each listener key becomes a child element named after the key; an empty key is
                // skipped because it is not a valid element name.
                for (key in controlGroup.listeners.keys as Set<String>) {
                    if (key != "") {
                        el = Element(key)
                        (controlGroup.listeners[key] as ArrayList<PrioritizedItem>?)?.forEach {
                            // one STATE element per stored item
                            val state = Element("STATE")
                            for (paramKey in it.params.keys as Set<String>) {
                                // Each stored parameter becomes one attribute of the STATE
                                // element, which is the same shape parseDocument reads back.
                                state.setAttribute(paramKey, it.params[paramKey] as String?)
                            }
                            el?.addContent(state)

                        }
                        dlm.addContent(el)
                    }
                }
                dlmPresets.addContent(dlm)
            }
            if (i != length) {
                i++
                continue
            } else {
                break@outmost
            }
        }
        settingsElement.addContent(dlmPresets)
    }

    fun getPresets(): SparseArray<ControlGroup> = presets

    fun loadSettingsInBackground(fileName: String, tag: PresetTag, initialLoad: Boolean) {
        // Returns at once; the shared lock keeps this load from interleaving with savePresets or
        // storePreset.
        GlobalScope.launch(Dispatchers.Default) {
            synchronized(SettingsManager) {
                loadAssetSettings(fileName, tag, initialLoad)
            }
        }
    }

    fun parseDocument(doc: Document?, tag: Int, initialLoad: Boolean) {
        // without a document the bundled default configuration is used
        val rootElement: Element? = if (doc == null) defaultConfig else doc.rootElement
        if (rootElement != null) {
            // A real document with tag 0 is expected to wrap its data in a SETTINGS child, whereas
            // the default config root and other tags are read directly.
            val settingChild: Element = if (doc != null && tag == 0) {
                rootElement.getChild("SETTINGS")
            } else {
                rootElement
            }
            // A missing PRESETS or MOODPRESETS child makes getChild return null, and the exception
            // is caught here, so nothing is loaded but onParseCompleted still runs.
            val presetElements = try {
                if (tag == PresetTag.AUTOMOOD_TAG.value) {
                    settingChild.getChild("MOODPRESETS").getChildren("MOODPRESET")
                } else {
                    settingChild.getChild("PRESETS").getChildren("PRESET")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (presetElements != null) {
                for (presetElement in presetElements) {
                    val controlGroup: ControlGroup
                    if (tag == PresetTag.AUTOMOOD_TAG.value) {
                        val bpmTrack = BpmTrack()
                        controlGroup = bpmTrack
                        // NUMBER_OF_BEATS must hold an integer, because this parse is outside the
                        // surrounding try.
                        bpmTrack.bpm = (presetElement.getAttributeValue("NUMBER_OF_BEATS") ?: "").toInt()
                    } else {
                        controlGroup = ControlGroup()
                    }

                    val id = presetElement.getAttributeValue("ID")
                    controlGroup.title = id
                    controlGroup.subtitle = presetElement.getAttributeValue("NAME") ?: ""

                    // Each child element of a preset names a control, and each grandchild is one
                    // state whose attributes become the item's params.
                    for (control in presetElement.children) {
                        val controlId = control.name
                        for (state in control.children) {
                            val listener = PrioritizedItem()
                            val params: HashMap<String, String> = HashMap()
                            for (attribute in state.attributes) {
                                params[attribute.name] = attribute.value
                            }
                            listener.params = params
                            // ORDER sets the priority and TIME goes through setOrder, and both
                            // must be integer text.
                            if (params.containsKey("ORDER")) {
                                listener.priority = params["ORDER"]!!.toInt()
                            }
                            if (params.containsKey("TIME")) {
                                listener.setOrder(params["TIME"]!!.toInt())
                            }
                            controlGroup.addListener(controlId, listener)
                        }
                    }
                    if (tag == PresetTag.AUTOMOOD_TAG.value) {
                        // Mood presets are always replaced by ID, unlike the reload rule for
                        // regular presets.
                        moodPresets.put(Integer.parseInt(id), controlGroup as BpmTrack)
                        continue
                    }
                    val presetId = Integer.parseInt(id)
                    // on a reload, presets that are already present are kept
                    if (!initialLoad && presets[presetId] != null) {
                        continue
                    }
                    presets.put(presetId, controlGroup)
                }
            }
            // This runs whenever a root exists, even if no presets were found, so the completion
            // event still fires.
            onParseCompleted(doc, rootElement, tag)
        }
    }

    fun storePreset(id: Int, preset: ControlGroup, listener: ViewProvider) {
        // Only ViewStateHolder items are captured; each one's viewState becomes an item under its
        // uid, and other views are ignored.
        for (view in listener.items) {
            if (view is ViewStateHolder) {
                val params = view.viewState
                val item = PrioritizedItem()
                item.params = params
                preset.addListener(view.uid, item)
            }
        }
        // The preset is filled before locking because it is not yet shared; putting it replaces
        // any preset with the same ID, and the settings element is then rebuilt.
        synchronized(SettingsManager) {
            presets.put(id, preset)
            savePresets()
        }
    }
}
