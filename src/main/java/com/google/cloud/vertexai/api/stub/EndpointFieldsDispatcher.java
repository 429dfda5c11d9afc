/*
 * Turns one HTTP/JSON request message into its path parameters, query parameters or body, choosing
 * both the method and the part from a selector fixed at construction. Each extract call casts the
 * message to the request type bound to that selector, looks the method up by name in a stub's
 * descriptor collection through StubMethodFields.of, and returns the matching part. Cases 0 to 8
 * read the endpoint stub's descriptors, and every other selector, including the default, reads the
 * LLM utility stub's. The instance keeps only the final selector, so calls need no order and may
 * repeat.
 */
package com.google.cloud.vertexai.api.stub;

import com.google.cloud.StubMethodFields;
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
 * Implements the gax FieldsExtractor callback, so one instance stands for exactly one
 * method-and-part pair, and covering a single method's path, query and body takes three instances
 * with different selectors.
 */
public final class EndpointFieldsDispatcher implements FieldsExtractor {
    // Chooses which extractor body this instance runs.
    public final int selector;

    /**
     * Request types mostly come in groups of three selectors, but the groups are not always
     * contiguous. CountTokensRequest uses 9, 11 and 13, interleaved with TestIamPermissionsRequest
     * at 10 and 12. A non-null message of the wrong type throws ClassCastException. A method's
     * selectors, in rising order, are its path, query and body extractors.
     */
    @Override
    public final Object extract(Object apiMessage) {
        // Nothing is kept between calls: the descriptor collection is fetched and the method name
        // looked up again on every call, and only the selector decides the branch.
        switch (this.selector) {
            case 0:
                // Selectors 0 to 2 use the endpoint stub's TestIamPermissions descriptor, while
                // the same request type at 10, 12 and the default goes to the LLM utility stub's
                // descriptor, and the cast cannot tell the two apart.
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "TestIamPermissions").pathParams((TestIamPermissionsRequest) apiMessage);
            case 1:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "TestIamPermissions").queryParams((TestIamPermissionsRequest) apiMessage);
            case 2:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "TestIamPermissions").body((TestIamPermissionsRequest) apiMessage);
            case 3:
                // GetEndpoint covers 3 to 5 and ListEndpoints 6 to 8, each in path, query, body
                // order.
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "GetEndpoint").pathParams((GetEndpointRequest) apiMessage);
            case 4:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "GetEndpoint").queryParams((GetEndpointRequest) apiMessage);
            case 5:
                // The body extractor receives the whole request, just as the path and query ones
                // do; the method called on the looked-up fields, not the argument, decides which
                // part comes back.
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "GetEndpoint").body((GetEndpointRequest) apiMessage);
            case 6:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "ListEndpoints").pathParams((ListEndpointsRequest) apiMessage);
            case 7:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "ListEndpoints").queryParams((ListEndpointsRequest) apiMessage);
            case 8:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "ListEndpoints").body((ListEndpointsRequest) apiMessage);
            case 9:
                // Every selector outside 0 to 8, negative ones included, reads
                // HttpJsonLlmUtilityServiceStub's descriptors from here on.
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "CountTokens").pathParams((CountTokensRequest) apiMessage);
            case 10:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "TestIamPermissions").pathParams((TestIamPermissionsRequest) apiMessage);
            case 11:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "CountTokens").queryParams((CountTokensRequest) apiMessage);
            case 12:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "TestIamPermissions").queryParams((TestIamPermissionsRequest) apiMessage);
            case 13:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "CountTokens").body((CountTokensRequest) apiMessage);
            case 14:
                // ComputeTokens, ListLocations, GetLocation, SetIamPolicy and GetIamPolicy each
                // take three contiguous selectors, running from 14 up to 28 in path, query, body
                // order.
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "ComputeTokens").pathParams((ComputeTokensRequest) apiMessage);
            case 15:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "ComputeTokens").queryParams((ComputeTokensRequest) apiMessage);
            case 16:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "ComputeTokens").body((ComputeTokensRequest) apiMessage);
            case 17:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "ListLocations").pathParams((ListLocationsRequest) apiMessage);
            case 18:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "ListLocations").queryParams((ListLocationsRequest) apiMessage);
            case 19:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "ListLocations").body((ListLocationsRequest) apiMessage);
            case 20:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "GetLocation").pathParams((GetLocationRequest) apiMessage);
            case 21:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "GetLocation").queryParams((GetLocationRequest) apiMessage);
            case 22:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "GetLocation").body((GetLocationRequest) apiMessage);
            case 23:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "SetIamPolicy").pathParams((SetIamPolicyRequest) apiMessage);
            case 24:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "SetIamPolicy").queryParams((SetIamPolicyRequest) apiMessage);
            case 25:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "SetIamPolicy").body((SetIamPolicyRequest) apiMessage);
            case 26:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "GetIamPolicy").pathParams((GetIamPolicyRequest) apiMessage);
            case 27:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "GetIamPolicy").queryParams((GetIamPolicyRequest) apiMessage);
            case 28:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "GetIamPolicy").body((GetIamPolicyRequest) apiMessage);
            // The default catches every unlisted selector, for example 29 or -1, and treats the
            // message as a TestIamPermissionsRequest, completing the LLM utility trio that starts
            // at 10 and 12.
            default:
                return StubMethodFields.of(HttpJsonLlmUtilityServiceStub.getMethodDescriptors(), "TestIamPermissions").body((TestIamPermissionsRequest) apiMessage);
        }
    }

    /**
     * Any int is accepted here; an out-of-range selector raises nothing at construction and, once
     * extract runs, takes the default branch.
     */
    public EndpointFieldsDispatcher(int selector) {
        this.selector = selector;
    }
}
