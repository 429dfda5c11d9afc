package app.garvarex.callbacks

import android.text.InputFilter
import android.widget.EditText
import androidx.compose.ui.graphics.colorspace.ColorSpaces
import androidx.compose.ui.graphics.colorspace.DoubleFunction
import androidx.compose.ui.graphics.colorspace.Rgb
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.preference.EditTextPreference
import app.garvarex.util.getRemoteLong
import arrays.ArrayUtils
import com.facebook.internal.FeatureManager
import com.facebook.internal.instrument.InstrumentManager
import com.google.android.datatransport.Transformer
import com.google.api.gax.httpjson.FieldsExtractor
import com.google.api.gax.httpjson.OperationSnapshotFactory
import com.google.api.gax.longrunning.OperationSnapshot
import com.google.cloud.texttospeech.v1.ListVoicesRequest
import com.google.cloud.texttospeech.v1.SynthesizeLongAudioRequest
import com.google.cloud.texttospeech.v1.SynthesizeSpeechRequest
import com.google.cloud.texttospeech.v1.stub.HttpJsonTextToSpeechLongAudioSynthesizeStub
import com.google.cloud.texttospeech.v1.stub.HttpJsonTextToSpeechStub
import com.google.firebase.inappmessaging.internal.injection.modules.TransportClientModule
import com.google.longrunning.Operation

/**
 * Implements several single-method library callbacks in one class; [kind] selects
 * which target each call is forwarded to.
 */
class CallbackDispatcher(val kind: Int):
    EditTextPreference.OnBindEditTextListener,
    FeatureManager.Callback,
    Transformer<Any, Any>,
    OperationSnapshotFactory<Any, Any>,
    FieldsExtractor<Any, Any>,
    VisualTransformation,
    DoubleFunction {
    /**
     * The configured "max_name" length filter is placed in front of any filters already on the
     * field; both branches do the same. toInt keeps only the low 32 bits of the remote value.
     */
    override fun onBindEditText(editText: EditText) {
        when (kind) {
            0 -> {
                val currentFilters = editText.filters
                editText.setFilters(
                    ArrayUtils.plus(
                        InputFilter.LengthFilter(getRemoteLong("max_name").toInt()),
                        currentFilters
                    )
                )
            }
            else -> {
                val currentFilters = editText.filters
                editText.setFilters(
                    ArrayUtils.plus(
                        InputFilter.LengthFilter(getRemoteLong("max_name").toInt()),
                        currentFilters
                    )
                )
            }
        }
    }

    /**
     * Kinds 2 and 3 have their own targets; every other kind goes to c.
     */
    override fun onCompleted(success: Boolean) {
        when (kind) {
            2 -> InstrumentManager.a(success)
            3 -> InstrumentManager.b(success)
            else -> InstrumentManager.c(success)
        }
    }

    /**
     * Kinds 5–7 take v1 long-audio requests, 9–11 v1 list-voices requests and 12–14 v1 synthesize
     * requests. Kinds 15–17 take v1beta1 long-audio requests, 19–21 v1beta1 list-voices requests,
     * and 22, 23 and every unlisted kind take v1beta1 synthesize requests. A request of another
     * type fails the cast with ClassCastException.
     */
    override fun extract(requestObject: Any): Any? {
        return when (kind) {
            5 -> HttpJsonTextToSpeechLongAudioSynthesizeStub
                .e(requestObject as SynthesizeLongAudioRequest)
            6 -> HttpJsonTextToSpeechLongAudioSynthesizeStub
                .c(requestObject as SynthesizeLongAudioRequest)
            7 -> HttpJsonTextToSpeechLongAudioSynthesizeStub
                .i(requestObject as SynthesizeLongAudioRequest)
            9 -> HttpJsonTextToSpeechStub
                .f(requestObject as ListVoicesRequest)
            10 -> HttpJsonTextToSpeechStub
                .i(requestObject as ListVoicesRequest)
            11 -> HttpJsonTextToSpeechStub
                .g(requestObject as ListVoicesRequest)
            12 -> HttpJsonTextToSpeechStub
                .e(requestObject as SynthesizeSpeechRequest)
            13 -> HttpJsonTextToSpeechStub
                .c(requestObject as SynthesizeSpeechRequest)
            14 -> HttpJsonTextToSpeechStub
                .r(requestObject as SynthesizeSpeechRequest)
            15 -> com.google.cloud.texttospeech.v1beta1.stub.HttpJsonTextToSpeechLongAudioSynthesizeStub
                .c(requestObject as com.google.cloud.texttospeech.v1beta1.SynthesizeLongAudioRequest)
            16 -> com.google.cloud.texttospeech.v1beta1.stub.HttpJsonTextToSpeechLongAudioSynthesizeStub
                .f(requestObject as com.google.cloud.texttospeech.v1beta1.SynthesizeLongAudioRequest)
            17 -> com.google.cloud.texttospeech.v1beta1.stub.HttpJsonTextToSpeechLongAudioSynthesizeStub
                .e(requestObject as com.google.cloud.texttospeech.v1beta1.SynthesizeLongAudioRequest)
            19 -> com.google.cloud.texttospeech.v1beta1.stub.HttpJsonTextToSpeechStub
                .i(requestObject as com.google.cloud.texttospeech.v1beta1.ListVoicesRequest)
            20 -> com.google.cloud.texttospeech.v1beta1.stub.HttpJsonTextToSpeechStub
                .e(requestObject as com.google.cloud.texttospeech.v1beta1.ListVoicesRequest)
            21 -> com.google.cloud.texttospeech.v1beta1.stub.HttpJsonTextToSpeechStub
                .r(requestObject as com.google.cloud.texttospeech.v1beta1.ListVoicesRequest)
            22 -> com.google.cloud.texttospeech.v1beta1.stub.HttpJsonTextToSpeechStub
                .f(requestObject as com.google.cloud.texttospeech.v1beta1.SynthesizeSpeechRequest)
            23 -> com.google.cloud.texttospeech.v1beta1.stub.HttpJsonTextToSpeechStub
                .c(requestObject as com.google.cloud.texttospeech.v1beta1.SynthesizeSpeechRequest)
            else -> com.google.cloud.texttospeech.v1beta1.stub.HttpJsonTextToSpeechStub
                .g(requestObject as com.google.cloud.texttospeech.v1beta1.SynthesizeSpeechRequest)
        }
    }

    /**
     * Ignores kind; the input must be a ByteArray or the cast throws.
     */
    override fun apply(bytes: Any): Any? {
        return TransportClientModule.b(bytes as ByteArray)
    }

    /**
     * Ignores kind; every instance transforms text the same way.
     */
    override fun filter(annotatedString: AnnotatedString): TransformedText {
        return VisualTransformation.Companion.a(annotatedString)
    }

    /**
     * Only kind 8 builds from a v1 request; every other kind expects a v1beta1 long-audio request.
     */
    override fun create(requestObject: Any, operation: Any): OperationSnapshot {
        return when (kind) {
            8    -> HttpJsonTextToSpeechLongAudioSynthesizeStub
                .f(requestObject as SynthesizeLongAudioRequest, operation as Operation)
            else -> com.google.cloud.texttospeech.v1beta1.stub.HttpJsonTextToSpeechLongAudioSynthesizeStub
                .g(requestObject as com.google.cloud.texttospeech.v1beta1.SynthesizeLongAudioRequest, operation as Operation)
        }
    }

    /**
     * Kinds 26 and 27 pick a ColorSpaces function; any other kind, including those meant for other
     * callbacks, falls through to Rgb.h.
     */
    override fun invoke(value: Double): Double = when (kind) {
        26   -> ColorSpaces.a(value)
        27   -> ColorSpaces.b(value)
        else -> Rgb.h(value)
    }
}
