package com.google.cloud.vertexai.api.stub;

import com.google.api.gax.httpjson.FieldsExtractor;
import com.google.cloud.location.GetLocationRequest;
import com.google.cloud.location.ListLocationsRequest;
import com.google.cloud.vertexai.api.ComputeTokensRequest;
import com.google.cloud.vertexai.api.CountTokensRequest;
import com.google.cloud.vertexai.api.GetEndpointRequest;
import com.google.cloud.vertexai.api.ListEndpointsRequest;
import com.google.iam.v1.GetIamPolicyRequest;
import com.google.iam.v1.SetIamPolicyRequest;
import com.google.iam.v1.TestIamPermissionsRequest;

/**
 * Fields extractors for the endpoint and LLM utility HTTP/JSON stubs, one body per selector.
 * Selectors 0 to 8 call the endpoint stub, and 9 and above call the LLM utility stub.
 */
public final class EndpointFieldsDispatcher implements FieldsExtractor {
    // Chooses which extractor body this instance runs.
    public final int selector;

    /**
     * Request types mostly come in groups of three selectors, but the groups are not always
     * contiguous. CountTokensRequest uses 9, 11 and 13, interleaved with TestIamPermissionsRequest
     * at 10 and 12. A non-null message of the wrong type throws ClassCastException.
     */
    @Override
    public final Object extract_2(Object apiMessage) {
        switch (this.selector) {
            case 0:
                return HttpJsonEndpointServiceStub.q1((TestIamPermissionsRequest) apiMessage);
            case 1:
                return HttpJsonEndpointServiceStub.c((TestIamPermissionsRequest) apiMessage);
            case 2:
                return HttpJsonEndpointServiceStub.X0((TestIamPermissionsRequest) apiMessage);
            case 3:
                return HttpJsonEndpointServiceStub.h1((GetEndpointRequest) apiMessage);
            case 4:
                return HttpJsonEndpointServiceStub.S0((GetEndpointRequest) apiMessage);
            case 5:
                return HttpJsonEndpointServiceStub.F0((GetEndpointRequest) apiMessage);
            case 6:
                return HttpJsonEndpointServiceStub.p1((ListEndpointsRequest) apiMessage);
            case 7:
                return HttpJsonEndpointServiceStub.R0((ListEndpointsRequest) apiMessage);
            case 8:
                return HttpJsonEndpointServiceStub.J0((ListEndpointsRequest) apiMessage);
            case 9:
                return HttpJsonLlmUtilityServiceStub.n0((CountTokensRequest) apiMessage);
            case 10:
                return HttpJsonLlmUtilityServiceStub.M((TestIamPermissionsRequest) apiMessage);
            case 11:
                return HttpJsonLlmUtilityServiceStub.E0((CountTokensRequest) apiMessage);
            case 12:
                return HttpJsonLlmUtilityServiceStub.h0((TestIamPermissionsRequest) apiMessage);
            case 13:
                return HttpJsonLlmUtilityServiceStub.i((CountTokensRequest) apiMessage);
            case 14:
                return HttpJsonLlmUtilityServiceStub.H0((ComputeTokensRequest) apiMessage);
            case 15:
                return HttpJsonLlmUtilityServiceStub.G0((ComputeTokensRequest) apiMessage);
            case 16:
                return HttpJsonLlmUtilityServiceStub.L0((ComputeTokensRequest) apiMessage);
            case 17:
                return HttpJsonLlmUtilityServiceStub.C0((ListLocationsRequest) apiMessage);
            case 18:
                return HttpJsonLlmUtilityServiceStub.K0((ListLocationsRequest) apiMessage);
            case 19:
                return HttpJsonLlmUtilityServiceStub.m0((ListLocationsRequest) apiMessage);
            case 20:
                return HttpJsonLlmUtilityServiceStub.j0((GetLocationRequest) apiMessage);
            case 21:
                return HttpJsonLlmUtilityServiceStub.P((GetLocationRequest) apiMessage);
            case 22:
                return HttpJsonLlmUtilityServiceStub.N0((GetLocationRequest) apiMessage);
            case 23:
                return HttpJsonLlmUtilityServiceStub.I0((SetIamPolicyRequest) apiMessage);
            case 24:
                return HttpJsonLlmUtilityServiceStub.c((SetIamPolicyRequest) apiMessage);
            case 25:
                return HttpJsonLlmUtilityServiceStub.D0((SetIamPolicyRequest) apiMessage);
            case 26:
                return HttpJsonLlmUtilityServiceStub.f((GetIamPolicyRequest) apiMessage);
            case 27:
                return HttpJsonLlmUtilityServiceStub.J0((GetIamPolicyRequest) apiMessage);
            case 28:
                return HttpJsonLlmUtilityServiceStub.B0((GetIamPolicyRequest) apiMessage);
            // Selector 29 and any unlisted value, negative or above 29, land here and expect a
            // TestIamPermissionsRequest.
            default:
                return HttpJsonLlmUtilityServiceStub.M0((TestIamPermissionsRequest) apiMessage);
        }
    }

    /**
     * The value is stored unchecked and cannot change after construction.
     */
    public EndpointFieldsDispatcher(int selector) {
        this.selector = selector;
    }
}
