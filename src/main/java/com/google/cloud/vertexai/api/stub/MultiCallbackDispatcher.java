package com.google.cloud.vertexai.api.stub;

import com.google.cloud.StubMethodFields;
import com.google.android.datatransport.Transformer;
import com.google.api.gax.httpjson.FieldsExtractor;
import com.google.cloud.vertexai.api.DirectPredictRequest;
import com.google.cloud.vertexai.api.DirectRawPredictRequest;
import com.google.cloud.vertexai.api.ExplainRequest;
import com.google.cloud.vertexai.api.RawPredictRequest;
import com.google.cloud.vertexai.api.StreamRawPredictRequest;
import com.google.cloud.vertexai.api.StreamingPredictRequest;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.nio.charset.Charset;
import java.util.List;

/**
 * One class implements unrelated callback interfaces, and the selector picks the body inside
 * whichever method is called.
 */
public final class MultiCallbackDispatcher implements FieldsExtractor, Transformer, Function {
    // Chooses which callback body this instance runs.
    public final int selector;

    @Override // com.google.api.gax.httpjson.FieldsExtractor
    public Object extract(Object o) {
        // The checks run in order. Selector 11 and any value outside 0 to 10 reach the final
        // ExplainRequest branch.
        int i = this.selector;
        if (i == 0) {
            return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "RawPredict").body((RawPredictRequest) o);
        }
        if (i == 1) {
            return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "StreamRawPredict").pathParams((StreamRawPredictRequest) o);
        }
        if (i == 2) {
            return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "StreamRawPredict").queryParams((StreamRawPredictRequest) o);
        }
        if (i == 3) {
            return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "DirectRawPredict").pathParams((DirectRawPredictRequest) o);
        }
        if (i == 4) {
            return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "StreamRawPredict").body((StreamRawPredictRequest) o);
        }
        if (i == 5) {
            return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "DirectPredict").body((DirectPredictRequest) o);
        }
        if (i == 6) {
            return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "DirectRawPredict").queryParams((DirectRawPredictRequest) o);
        }
        if (i == 7) {
            return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "DirectRawPredict").body((DirectRawPredictRequest) o);
        }
        if (i == 8) {
            return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "ServerStreamingPredict").pathParams((StreamingPredictRequest) o);
        }
        if (i == 9) {
            return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "ServerStreamingPredict").queryParams((StreamingPredictRequest) o);
        }
        if (i == 10) {
            return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "ServerStreamingPredict").body((StreamingPredictRequest) o);
        }
        return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "Explain").body((ExplainRequest) o);
    }

    public MultiCallbackDispatcher(int i) {
        this.selector = i;
    }

    @Override // Transformer and io.reactivex.functions.Function
    public Object apply(Object obj) {
        switch (this.selector) {
            case 19:
                return new CrashlyticsReportJsonTransform().reportToJson((CrashlyticsReport) obj).getBytes(Charset.forName("UTF-8"));
            // Handles 25 and every unlisted value: an Observable over the list's items.
            default:
                final List list = (List) obj;
                return Observable.fromIterable(list);
        }
    }
}
