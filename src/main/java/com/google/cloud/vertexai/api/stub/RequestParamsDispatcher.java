/*
 * Computes request routing parameters for the prediction, endpoint and LLM utility stubs from one
 * switch. The selector fixed at construction names a method and the stub whose descriptor
 * collection holds it, the message is cast to that method's request type, and StubMethodFields.of
 * supplies the map. Selectors run in blocks by stub: 0 to 5 for prediction, 6 to 18 for endpoint,
 * 19 to 25 for LLM utility, then 26 to 28 and the default back on prediction. The instance keeps
 * only the final selector, so extract calls need no order.
 */
package com.google.cloud.vertexai.api.stub;

import com.google.cloud.StubMethodFields;
import com.google.api.gax.rpc.RequestParamsExtractor;
import com.google.cloud.location.GetLocationRequest;
import com.google.cloud.location.ListLocationsRequest;
import com.google.cloud.vertexai.api.ComputeTokensRequest;
import com.google.cloud.vertexai.api.CountTokensRequest;
import com.google.cloud.vertexai.api.CreateEndpointRequest;
import com.google.cloud.vertexai.api.DeleteEndpointRequest;
import com.google.cloud.vertexai.api.DeployModelRequest;
import com.google.cloud.vertexai.api.DirectPredictRequest;
import com.google.cloud.vertexai.api.DirectRawPredictRequest;
import com.google.cloud.vertexai.api.GetEndpointRequest;
import com.google.cloud.vertexai.api.ListEndpointsRequest;
import com.google.cloud.vertexai.api.MutateDeployedModelRequest;
import com.google.cloud.vertexai.api.PredictRequest;
import com.google.cloud.vertexai.api.RawPredictRequest;
import com.google.cloud.vertexai.api.StreamRawPredictRequest;
import com.google.cloud.vertexai.api.StreamingPredictRequest;
import com.google.cloud.vertexai.api.UndeployModelRequest;
import com.google.cloud.vertexai.api.UpdateEndpointRequest;
import com.google.iam.v1.GetIamPolicyRequest;
import com.google.iam.v1.SetIamPolicyRequest;
import com.google.iam.v1.TestIamPermissionsRequest;

import java.util.Map;

/**
 * Implements gax RequestParamsExtractor, with its own selector numbering that differs from
 * PredictionParamsDispatcher's from 6 onward.
 */
public final class RequestParamsDispatcher implements RequestParamsExtractor {
    // Chooses which extractor body this instance runs.
    public final int selector;

    @Override
    public final Map extract(Object apiMessage) {
        // The descriptor collection is fetched and the method looked up by name on every call;
        // only the selector persists in the instance.
        switch (this.selector) {
            case 0:
                // TestIamPermissionsRequest is accepted at 0, 15 and 25, each against a different
                // stub's descriptors; since the cast succeeds for all three, a wrong selector
                // routes by another service's method without any exception.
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
                // The endpoint block runs from here to 18: first the long-running methods, then
                // location and IAM methods, then GetEndpoint, ListEndpoints and UpdateEndpoint.
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "DeleteEndpoint").routingParams((DeleteEndpointRequest) apiMessage);
            case 7:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "DeployModel").routingParams((DeployModelRequest) apiMessage);
            case 8:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "UndeployModel").routingParams((UndeployModelRequest) apiMessage);
            case 9:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "MutateDeployedModel").routingParams((MutateDeployedModelRequest) apiMessage);
            case 10:
                // Location and IAM requests repeat across stubs: ListLocations at 10 and 21,
                // GetLocation at 11, 22 and 27, SetIamPolicy at 13, 23 and 28, and GetIamPolicy at
                // 14, 24 and the default.
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "ListLocations").routingParams((ListLocationsRequest) apiMessage);
            case 11:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "GetLocation").routingParams((GetLocationRequest) apiMessage);
            case 12:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "CreateEndpoint").routingParams((CreateEndpointRequest) apiMessage);
            case 13:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "SetIamPolicy").routingParams((SetIamPolicyRequest) apiMessage);
            case 14:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "GetIamPolicy").routingParams((GetIamPolicyRequest) apiMessage);
            case 15:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "TestIamPermissions").routingParams((TestIamPermissionsRequest) apiMessage);
            case 16:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "GetEndpoint").routingParams((GetEndpointRequest) apiMessage);
            case 17:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "ListEndpoints").routingParams((ListEndpointsRequest) apiMessage);
            case 18:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "UpdateEndpoint").routingParams((UpdateEndpointRequest) apiMessage);
            case 19:
                // The LLM utility block puts the token methods at 19 and 20, then its location and
                // IAM methods through 25.
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "CountTokens").routingParams((CountTokensRequest) apiMessage);
            case 20:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "ComputeTokens").routingParams((ComputeTokensRequest) apiMessage);
            case 21:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "ListLocations").routingParams((ListLocationsRequest) apiMessage);
            case 22:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "GetLocation").routingParams((GetLocationRequest) apiMessage);
            case 23:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "SetIamPolicy").routingParams((SetIamPolicyRequest) apiMessage);
            case 24:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "GetIamPolicy").routingParams((GetIamPolicyRequest) apiMessage);
            case 25:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "TestIamPermissions").routingParams((TestIamPermissionsRequest) apiMessage);
            case 26:
                // From 26 the lookups return to HttpJsonPredictionServiceStub: Predict here, then
                // GetLocation, SetIamPolicy and, by default, GetIamPolicy.
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "Predict").routingParams((PredictRequest) apiMessage);
            case 27:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "GetLocation").routingParams((GetLocationRequest) apiMessage);
            case 28:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "SetIamPolicy").routingParams((SetIamPolicyRequest) apiMessage);
            default:
                // Every selector outside 0 to 28, for example 29 or -5, routes as the prediction
                // stub's GetIamPolicy, and a non-null message of another type fails the cast with
                // ClassCastException.
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "GetIamPolicy").routingParams((GetIamPolicyRequest) apiMessage);
        }
    }

    /**
     * Any int is accepted and its range is never checked, so out-of-range values quietly reach the
     * default.
     */
    public RequestParamsDispatcher(int selector) {
        this.selector = selector;
    }
}
