/*
 * Lets one object serve several unrelated library callback interfaces, with the constructor's kind
 * choosing the branch inside each method. Binding a preference puts a length limit in front of an
 * EditText's filters. The feature-check callback turns on Facebook instrumentation handlers.
 * extract and create go through the Cloud Text-to-Speech HTTP/JSON stub descriptors for v1 or
 * v1beta1, and the visual transformation leaves text unchanged. kind is the only state and is
 * fixed at construction. Kinds a method does not list fall to its else branch, so a kind meant for
 * one interface still gives a defined result in the others.
 */
package app.garvarex.callbacks

import android.text.InputFilter
import android.widget.EditText
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.preference.EditTextPreference
import app.garvarex.util.getRemoteLong
import com.facebook.internal.FeatureManager
import com.facebook.internal.instrument.ExceptionAnalyzer
import com.facebook.internal.instrument.anrreport.ANRHandler
import com.facebook.internal.instrument.crashreport.CrashHandler
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import com.facebook.internal.instrument.errorreport.ErrorReportHandler
import com.facebook.internal.instrument.threadcheck.ThreadCheckHandler
import com.google.api.gax.httpjson.FieldsExtractor
import com.google.api.gax.httpjson.OperationSnapshotFactory
import com.google.api.gax.longrunning.OperationSnapshot
import com.google.cloud.StubMethodFields
import com.google.cloud.texttospeech.v1.ListVoicesRequest
import com.google.cloud.texttospeech.v1.SynthesizeLongAudioRequest
import com.google.cloud.texttospeech.v1.SynthesizeSpeechRequest
import com.google.cloud.texttospeech.v1.stub.HttpJsonTextToSpeechLongAudioSynthesizeStub
import com.google.cloud.texttospeech.v1.stub.HttpJsonTextToSpeechStub
import com.google.longrunning.Operation

/**
 * Implements several single-method library callbacks in one class; [kind] selects
 * which target each call is forwarded to.
 */
class CallbackDispatcher(val kind: Int):
    EditTextPreference.OnBindEditTextListener,
    FeatureManager.Callback,
    OperationSnapshotFactory<Any, Any>,
    FieldsExtractor<Any, Any>,
    VisualTransformation {
    /**
     * The kind 0 branch and the else branch apply the same steps, so kind does not change the
     * result here.
     */
    override fun onBindEditText(editText: EditText) {
        when (kind) {
            0 -> {
                // The existing filters are read first so they are kept, and the new LengthFilter
                // goes ahead of them in the array.
                val currentFilters = editText.filters
                // Each call builds a new array, so binding the same EditText twice leaves two
                // LengthFilters at the front. The remote long is narrowed with toInt(), which
                // keeps only its low 32 bits; for example, 4294967306 becomes 10.
                editText.setFilters(
                    arrayOf<InputFilter>(
                        InputFilter.LengthFilter(getRemoteLong("max_name").toInt())
                    ) + currentFilters
                )
            }
            else -> {
                val currentFilters = editText.filters
                editText.setFilters(
                    arrayOf<InputFilter>(
                        InputFilter.LengthFilter(getRemoteLong("max_name").toInt())
                    ) + currentFilters
                )
            }
        }
    }

    /**
     * Facebook's InstrumentManager feature checks: kind 2 crash reports (with crash shield and
     * thread check when those features are on), kind 3 error reports, every other kind ANR reports.
     */
    override fun onCompleted(success: Boolean) {
        // A failed feature check turns on nothing, whatever the kind.
        if (!success) return
        when (kind) {
            2 -> {
                CrashHandler.enable()
                // ExceptionAnalyzer and CrashShieldHandler are switched on together, only under
                // the CrashShield feature and only after CrashHandler.
                if (FeatureManager.isEnabled(FeatureManager.Feature.CrashShield)) {
                    ExceptionAnalyzer.enable()
                    CrashShieldHandler.enable()
                }
                // ThreadCheck is tested separately, so it can be on while CrashShield is off.
                if (FeatureManager.isEnabled(FeatureManager.Feature.ThreadCheck)) ThreadCheckHandler.enable()
            }
            3 -> ErrorReportHandler.enable()
            else -> ANRHandler.enable()
        }
    }

    /**
     * Kinds 5–7 take v1 long-audio requests, 9–11 v1 list-voices requests and 12–14 v1 synthesize
     * requests. Kinds 15–17 take v1beta1 long-audio requests, 19–21 v1beta1 list-voices requests,
     * and 22, 23 and every unlisted kind take v1beta1 synthesize requests. A request of another
     * type fails the cast with ClassCastException. In each group of three, the stub's path
     * parameters, query parameters and request body, read through its public method descriptors.
     */
    override fun extract(requestObject: Any): Any? {
        // Each branch looks up the named method in the stub's descriptors on every call, and
        // nothing is cached between calls. For example, kinds 8 and 18 have no branch here, so
        // both reach the else branch and cast the request to a v1beta1 SynthesizeSpeechRequest.
        return when (kind) {
            5 -> StubMethodFields.of(HttpJsonTextToSpeechLongAudioSynthesizeStub.getMethodDescriptors(), "SynthesizeLongAudio")
                .pathParams(requestObject as SynthesizeLongAudioRequest)
            6 -> StubMethodFields.of(HttpJsonTextToSpeechLongAudioSynthesizeStub.getMethodDescriptors(), "SynthesizeLongAudio")
                .queryParams(requestObject as SynthesizeLongAudioRequest)
            7 -> StubMethodFields.of(HttpJsonTextToSpeechLongAudioSynthesizeStub.getMethodDescriptors(), "SynthesizeLongAudio")
                .body(requestObject as SynthesizeLongAudioRequest)
            9 -> StubMethodFields.of(HttpJsonTextToSpeechStub.getMethodDescriptors(), "ListVoices")
                .pathParams(requestObject as ListVoicesRequest)
            10 -> StubMethodFields.of(HttpJsonTextToSpeechStub.getMethodDescriptors(), "ListVoices")
                .queryParams(requestObject as ListVoicesRequest)
            11 -> StubMethodFields.of(HttpJsonTextToSpeechStub.getMethodDescriptors(), "ListVoices")
                .body(requestObject as ListVoicesRequest)
            12 -> StubMethodFields.of(HttpJsonTextToSpeechStub.getMethodDescriptors(), "SynthesizeSpeech")
                .pathParams(requestObject as SynthesizeSpeechRequest)
            13 -> StubMethodFields.of(HttpJsonTextToSpeechStub.getMethodDescriptors(), "SynthesizeSpeech")
                .queryParams(requestObject as SynthesizeSpeechRequest)
            14 -> StubMethodFields.of(HttpJsonTextToSpeechStub.getMethodDescriptors(), "SynthesizeSpeech")
                .body(requestObject as SynthesizeSpeechRequest)
            // Kinds 15 to 23 match 5 to 13 plus ten. They use fully qualified v1beta1 names
            // because the short imported names belong to the v1 classes.
            15 -> StubMethodFields.of(com.google.cloud.texttospeech.v1beta1.stub.HttpJsonTextToSpeechLongAudioSynthesizeStub.getMethodDescriptors(), "SynthesizeLongAudio")
                .pathParams(requestObject as com.google.cloud.texttospeech.v1beta1.SynthesizeLongAudioRequest)
            16 -> StubMethodFields.of(com.google.cloud.texttospeech.v1beta1.stub.HttpJsonTextToSpeechLongAudioSynthesizeStub.getMethodDescriptors(), "SynthesizeLongAudio")
                .queryParams(requestObject as com.google.cloud.texttospeech.v1beta1.SynthesizeLongAudioRequest)
            17 -> StubMethodFields.of(com.google.cloud.texttospeech.v1beta1.stub.HttpJsonTextToSpeechLongAudioSynthesizeStub.getMethodDescriptors(), "SynthesizeLongAudio")
                .body(requestObject as com.google.cloud.texttospeech.v1beta1.SynthesizeLongAudioRequest)
            19 -> StubMethodFields.of(com.google.cloud.texttospeech.v1beta1.stub.HttpJsonTextToSpeechStub.getMethodDescriptors(), "ListVoices")
                .pathParams(requestObject as com.google.cloud.texttospeech.v1beta1.ListVoicesRequest)
            20 -> StubMethodFields.of(com.google.cloud.texttospeech.v1beta1.stub.HttpJsonTextToSpeechStub.getMethodDescriptors(), "ListVoices")
                .queryParams(requestObject as com.google.cloud.texttospeech.v1beta1.ListVoicesRequest)
            21 -> StubMethodFields.of(com.google.cloud.texttospeech.v1beta1.stub.HttpJsonTextToSpeechStub.getMethodDescriptors(), "ListVoices")
                .body(requestObject as com.google.cloud.texttospeech.v1beta1.ListVoicesRequest)
            // Kind 24 has no branch, so it falls to the else branch and returns the v1beta1
            // synthesize body, which completes the group started by 22 and 23.
            22 -> StubMethodFields.of(com.google.cloud.texttospeech.v1beta1.stub.HttpJsonTextToSpeechStub.getMethodDescriptors(), "SynthesizeSpeech")
                .pathParams(requestObject as com.google.cloud.texttospeech.v1beta1.SynthesizeSpeechRequest)
            23 -> StubMethodFields.of(com.google.cloud.texttospeech.v1beta1.stub.HttpJsonTextToSpeechStub.getMethodDescriptors(), "SynthesizeSpeech")
                .queryParams(requestObject as com.google.cloud.texttospeech.v1beta1.SynthesizeSpeechRequest)
            else -> StubMethodFields.of(com.google.cloud.texttospeech.v1beta1.stub.HttpJsonTextToSpeechStub.getMethodDescriptors(), "SynthesizeSpeech")
                .body(requestObject as com.google.cloud.texttospeech.v1beta1.SynthesizeSpeechRequest)
        }
    }

    /**
     * kind is ignored here. The text comes back unchanged with an identity offset mapping, so each
     * cursor position maps to the same position.
     */
    override fun filter(annotatedString: AnnotatedString): TransformedText {
        return VisualTransformation.None.filter(annotatedString)
    }

    /**
     * Only kind 8 uses the v1 long-audio descriptors; kind 18, like every other kind, uses the
     * v1beta1 ones. Both casts throw ClassCastException for other types, and operation must be a
     * com.google.longrunning.Operation.
     */
    override fun create(requestObject: Any, operation: Any): OperationSnapshot {
        return when (kind) {
            8    -> StubMethodFields.of(HttpJsonTextToSpeechLongAudioSynthesizeStub.getMethodDescriptors(), "SynthesizeLongAudio")
                .snapshot(requestObject as SynthesizeLongAudioRequest, operation as Operation)
            else -> StubMethodFields.of(com.google.cloud.texttospeech.v1beta1.stub.HttpJsonTextToSpeechLongAudioSynthesizeStub.getMethodDescriptors(), "SynthesizeLongAudio")
                .snapshot(requestObject as com.google.cloud.texttospeech.v1beta1.SynthesizeLongAudioRequest, operation as Operation)
        }
    }

    // Kinds 26 and up were compose's colour-space transfer functions (DoubleFunction is internal
    // to ui-graphics).
}
