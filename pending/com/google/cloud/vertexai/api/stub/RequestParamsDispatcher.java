package com.google.cloud.vertexai.api.stub;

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
 * Maps an integer selector to one of many request-parameter extractors, so one class can serve
 * every RequestParamsExtractor the stubs need. The selector is fixed at construction, so each
 * instance always runs the same body.
 */
public final class RequestParamsDispatcher implements RequestParamsExtractor {
    // Chooses which extractor body this instance runs.
    public final int selector;

    /**
     * The message is cast to the type the selector names, so a non-null message of another type
     * throws ClassCastException. The selector, not the message type, picks the body:
     * ListLocationsRequest goes to the endpoint stub under 10 and to the LLM utility stub under
     * 21.
     */
    @Override
    public final Map extract(Object apiMessage) {
        switch (this.selector) {
            case 0:
                return GrpcPredictionServiceStub.c((TestIamPermissionsRequest) apiMessage);
            case 1:
                return GrpcPredictionServiceStub.j0((RawPredictRequest) apiMessage);
            case 2:
                return GrpcPredictionServiceStub.i((StreamRawPredictRequest) apiMessage);
            case 3:
                return GrpcPredictionServiceStub.f((DirectPredictRequest) apiMessage);
            case 4:
                return GrpcPredictionServiceStub.Q((DirectRawPredictRequest) apiMessage);
            case 5:
                return GrpcPredictionServiceStub.g((StreamingPredictRequest) apiMessage);
            case 6:
                return HttpJsonEndpointServiceStub.a1((DeleteEndpointRequest) apiMessage);
            case 7:
                return HttpJsonEndpointServiceStub.V0((DeployModelRequest) apiMessage);
            case 8:
                return HttpJsonEndpointServiceStub.h0((UndeployModelRequest) apiMessage);
            case 9:
                return HttpJsonEndpointServiceStub.i1((MutateDeployedModelRequest) apiMessage);
            case 10:
                return HttpJsonEndpointServiceStub.n0((ListLocationsRequest) apiMessage);
            case 11:
                return HttpJsonEndpointServiceStub.w0((GetLocationRequest) apiMessage);
            case 12:
                return HttpJsonEndpointServiceStub.f((CreateEndpointRequest) apiMessage);
            case 13:
                return HttpJsonEndpointServiceStub.U0((SetIamPolicyRequest) apiMessage);
            case 14:
                return HttpJsonEndpointServiceStub.L0((GetIamPolicyRequest) apiMessage);
            case 15:
                return HttpJsonEndpointServiceStub.k1((TestIamPermissionsRequest) apiMessage);
            case 16:
                return HttpJsonEndpointServiceStub.g((GetEndpointRequest) apiMessage);
            case 17:
                return HttpJsonEndpointServiceStub.r((ListEndpointsRequest) apiMessage);
            case 18:
                return HttpJsonEndpointServiceStub.Q((UpdateEndpointRequest) apiMessage);
            case 19:
                return HttpJsonLlmUtilityServiceStub.O0((CountTokensRequest) apiMessage);
            case 20:
                return HttpJsonLlmUtilityServiceStub.r((ComputeTokensRequest) apiMessage);
            case 21:
                return HttpJsonLlmUtilityServiceStub.Q((ListLocationsRequest) apiMessage);
            case 22:
                return HttpJsonLlmUtilityServiceStub.e((GetLocationRequest) apiMessage);
            case 23:
                return HttpJsonLlmUtilityServiceStub.F0((SetIamPolicyRequest) apiMessage);
            case 24:
                return HttpJsonLlmUtilityServiceStub.w0((GetIamPolicyRequest) apiMessage);
            case 25:
                return HttpJsonLlmUtilityServiceStub.g((TestIamPermissionsRequest) apiMessage);
            case 26:
                return HttpJsonPredictionServiceStub.a1((PredictRequest) apiMessage);
            case 27:
                return HttpJsonPredictionServiceStub.n0((GetLocationRequest) apiMessage);
            case 28:
                return HttpJsonPredictionServiceStub.Q((SetIamPolicyRequest) apiMessage);
            // Any unlisted selector, including 29, negatives and values past 29, lands here and
            // expects a GetIamPolicyRequest. A mistyped selector therefore fails at this cast on
            // first use rather than at construction.
            default:
                return HttpJsonPredictionServiceStub.j1((GetIamPolicyRequest) apiMessage);
        }
    }

    /**
     * The value is stored without a range check and read on every call.
     */
    public RequestParamsDispatcher(int selector) {
        this.selector = selector;
    }
}
