/*
 * Hosts unrelated callbacks in one class: a fields extractor for prediction methods, and an apply
 * function that either serializes a crash report to UTF-8 JSON bytes or wraps a list in an
 * Observable. Both methods read the same final selector, so a given instance makes sense for only
 * one of them; extract lists 0 to 10 and apply lists 19.
 */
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

    /**
     * Walks the if chain from 0 upward and returns on the first match. StreamRawPredict uses 1, 2
     * and 4, and DirectRawPredict uses 3, 6 and 7, so the path, query and body selectors of one
     * method interleave with others.
     */
    @Override // com.google.api.gax.httpjson.FieldsExtractor
    public Object extract(Object apiMessage) {
        if (this.selector == 0) {
            return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "RawPredict").body((RawPredictRequest) apiMessage);
        }
        if (this.selector == 1) {
            return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "StreamRawPredict").pathParams((StreamRawPredictRequest) apiMessage);
        }
        if (this.selector == 2) {
            return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "StreamRawPredict").queryParams((StreamRawPredictRequest) apiMessage);
        }
        if (this.selector == 3) {
            return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "DirectRawPredict").pathParams((DirectRawPredictRequest) apiMessage);
        }
        if (this.selector == 4) {
            return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "StreamRawPredict").body((StreamRawPredictRequest) apiMessage);
        }
        if (this.selector == 5) {
            return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "DirectPredict").body((DirectPredictRequest) apiMessage);
        }
        if (this.selector == 6) {
            return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "DirectRawPredict").queryParams((DirectRawPredictRequest) apiMessage);
        }
        if (this.selector == 7) {
            return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "DirectRawPredict").body((DirectRawPredictRequest) apiMessage);
        }
        if (this.selector == 8) {
            return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "ServerStreamingPredict").pathParams((StreamingPredictRequest) apiMessage);
        }
        if (this.selector == 9) {
            return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "ServerStreamingPredict").queryParams((StreamingPredictRequest) apiMessage);
        }
        if (this.selector == 10) {
            return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "ServerStreamingPredict").body((StreamingPredictRequest) apiMessage);
        }
        // Reached by 11 and above and by negative values, 19 and 25 among them, so an instance
        // numbered for apply that is passed to extract casts the message to ExplainRequest.
        return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "Explain").body((ExplainRequest) apiMessage);
    }

    public MultiCallbackDispatcher(int selector) {
        this.selector = selector;
    }

    /**
     * One method satisfies both the datatransport Transformer and the RxJava Function contracts,
     * since each declares a single apply taking one value.
     */
    @Override // Transformer and io.reactivex.functions.Function
    public Object apply(Object value) {
        switch (this.selector) {
            case 19:
                // Builds the report's JSON string, then encodes it as UTF-8 bytes; a value that is
                // not a CrashlyticsReport throws ClassCastException before any JSON is built.
                return new CrashlyticsReportJsonTransform().reportToJson((CrashlyticsReport) value).getBytes(Charset.forName("UTF-8"));
            // Handles 25 and every unlisted value: an Observable over the list's items.
            default:
                // An empty list yields an Observable that completes without emitting, and the raw
                // List cast accepts any element type.
                return Observable.fromIterable((List) value);
        }
    }
}
