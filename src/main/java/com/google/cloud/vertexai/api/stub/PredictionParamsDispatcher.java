/*
 * Computes request routing parameters for prediction methods. A selector fixed at construction
 * picks the method, the message is cast to its request type, and the map comes from that method's
 * fields in HttpJsonPredictionServiceStub's descriptors, looked up by name through
 * StubMethodFields.of. Selectors 0 to 5 pick the same methods in the same order as
 * RequestParamsDispatcher, but from 6 onward the two classes assign different methods, so a number
 * means something only together with its class.
 */
package com.google.cloud.vertexai.api.stub;

import com.google.cloud.StubMethodFields;
import com.google.api.gax.rpc.RequestParamsExtractor;
import com.google.cloud.location.ListLocationsRequest;
import com.google.cloud.vertexai.api.DirectPredictRequest;
import com.google.cloud.vertexai.api.DirectRawPredictRequest;
import com.google.cloud.vertexai.api.ExplainRequest;
import com.google.cloud.vertexai.api.GenerateContentRequest;
import com.google.cloud.vertexai.api.RawPredictRequest;
import com.google.cloud.vertexai.api.StreamRawPredictRequest;
import com.google.cloud.vertexai.api.StreamingPredictRequest;
import com.google.iam.v1.TestIamPermissionsRequest;

import java.util.Map;

/**
 * Implements gax RequestParamsExtractor, whose returned map gax turns into the routing header of a
 * call.
 */
public final class PredictionParamsDispatcher implements RequestParamsExtractor {
    // Chooses which extractor body this instance runs.
    public final int selector;

    @Override
    public final Map extract(Object apiMessage) {
        // Cases 0 to 8 each name one method; GenerateContent at 7 and StreamGenerateContent at 8
        // both cast to GenerateContentRequest, so only the selector tells them apart.
        switch (this.selector) {
            case 0:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "TestIamPermissions").routingParams((TestIamPermissionsRequest) apiMessage);
            case 1:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "RawPredict").routingParams((RawPredictRequest) apiMessage);
            case 2:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "StreamRawPredict").routingParams((StreamRawPredictRequest) apiMessage);
            case 3:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "DirectPredict").routingParams((DirectPredictRequest) apiMessage);
            case 4:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "DirectRawPredict").routingParams((DirectRawPredictRequest) apiMessage);
            case 5:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "ServerStreamingPredict").routingParams((StreamingPredictRequest) apiMessage);
            case 6:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "Explain").routingParams((ExplainRequest) apiMessage);
            case 7:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "GenerateContent").routingParams((GenerateContentRequest) apiMessage);
            case 8:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "StreamGenerateContent").routingParams((GenerateContentRequest) apiMessage);
            default:
                // ListLocations routing serves 9 and every other unlisted value, negative ones
                // included.
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "ListLocations").routingParams((ListLocationsRequest) apiMessage);
        }
    }

    /**
     * The selector is stored without any range check.
     */
    public PredictionParamsDispatcher(int selector) {
        this.selector = selector;
    }
}
