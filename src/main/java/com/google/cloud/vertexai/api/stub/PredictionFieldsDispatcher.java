/*
 * Picks one HTTP/JSON field extractor for the prediction stub using a selector fixed at
 * construction, and returns that method's path parameters, query parameters or body for a request.
 * Every case reads HttpJsonPredictionServiceStub's descriptor collection, looks the method up by
 * name through StubMethodFields.of, and casts the message to the request type that method takes.
 * The instance holds only the final selector and needs no call order.
 */
package com.google.cloud.vertexai.api.stub;

import com.google.cloud.StubMethodFields;
import com.google.api.gax.httpjson.FieldsExtractor;
import com.google.cloud.location.GetLocationRequest;
import com.google.cloud.location.ListLocationsRequest;
import com.google.cloud.vertexai.api.DirectPredictRequest;
import com.google.cloud.vertexai.api.ExplainRequest;
import com.google.cloud.vertexai.api.GenerateContentRequest;
import com.google.cloud.vertexai.api.PredictRequest;
import com.google.cloud.vertexai.api.RawPredictRequest;
import com.google.iam.v1.GetIamPolicyRequest;
import com.google.iam.v1.SetIamPolicyRequest;
import com.google.iam.v1.TestIamPermissionsRequest;

/**
 * Implements gax FieldsExtractor with one switch over 0 to 28 plus a default; some prediction
 * methods have only part of their extractors here, with the rest in MultiCallbackDispatcher.
 */
public final class PredictionFieldsDispatcher implements FieldsExtractor {
    // Chooses which extractor body this instance runs.
    public final int selector;

    /**
     * Selectors for one request type are scattered rather than grouped. PredictRequest uses 0, 2
     * and 14, DirectPredictRequest uses 11 and 22, and RawPredictRequest uses 26 and the default.
     * Renumbering a case silently changes what every instance built with that number runs. A
     * method's selectors, in rising order, are its path, query and body extractors.
     */
    @Override
    public final Object extract(Object apiMessage) {
        switch (this.selector) {
            case 0:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "Predict").pathParams((PredictRequest) apiMessage);
            case 1:
                // Explain's path and query sit at 1 and 3, and its body extractor is
                // MultiCallbackDispatcher's final return, so its three parts come from two
                // classes.
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "Explain").pathParams((ExplainRequest) apiMessage);
            case 2:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "Predict").queryParams((PredictRequest) apiMessage);
            case 3:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "Explain").queryParams((ExplainRequest) apiMessage);
            case 4:
                // GenerateContent (4 to 6) and StreamGenerateContent (7 to 9) take the same
                // GenerateContentRequest, so a message meant for one casts fine in the other and
                // only the descriptor name differs; a wrong selector raises no error.
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "GenerateContent").pathParams((GenerateContentRequest) apiMessage);
            case 5:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "GenerateContent").queryParams((GenerateContentRequest) apiMessage);
            case 6:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "GenerateContent").body((GenerateContentRequest) apiMessage);
            case 7:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "StreamGenerateContent").pathParams((GenerateContentRequest) apiMessage);
            case 8:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "StreamGenerateContent").queryParams((GenerateContentRequest) apiMessage);
            case 9:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "StreamGenerateContent").body((GenerateContentRequest) apiMessage);
            case 10:
                // ListLocations' path at 10, query at 12 and body at 13 are split by
                // DirectPredict's path at 11.
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "ListLocations").pathParams((ListLocationsRequest) apiMessage);
            case 11:
                // DirectPredict's body extractor is MultiCallbackDispatcher selector 5, not a case
                // here.
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "DirectPredict").pathParams((DirectPredictRequest) apiMessage);
            case 12:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "ListLocations").queryParams((ListLocationsRequest) apiMessage);
            case 13:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "ListLocations").body((ListLocationsRequest) apiMessage);
            case 14:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "Predict").body((PredictRequest) apiMessage);
            case 15:
                // GetLocation takes 15 to 17 and SetIamPolicy 18 to 20, both contiguous in path,
                // query, body order.
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "GetLocation").pathParams((GetLocationRequest) apiMessage);
            case 16:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "GetLocation").queryParams((GetLocationRequest) apiMessage);
            case 17:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "GetLocation").body((GetLocationRequest) apiMessage);
            case 18:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "SetIamPolicy").pathParams((SetIamPolicyRequest) apiMessage);
            case 19:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "SetIamPolicy").queryParams((SetIamPolicyRequest) apiMessage);
            case 20:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "SetIamPolicy").body((SetIamPolicyRequest) apiMessage);
            case 21:
                // GetIamPolicy takes 21, 23 and 24, with DirectPredict's query at 22 between its
                // path and query.
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "GetIamPolicy").pathParams((GetIamPolicyRequest) apiMessage);
            case 22:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "DirectPredict").queryParams((DirectPredictRequest) apiMessage);
            case 23:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "GetIamPolicy").queryParams((GetIamPolicyRequest) apiMessage);
            case 24:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "GetIamPolicy").body((GetIamPolicyRequest) apiMessage);
            case 25:
                // TestIamPermissions takes 25, 27 and 28, bracketing RawPredict's path at 26.
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "TestIamPermissions").pathParams((TestIamPermissionsRequest) apiMessage);
            case 26:
                // RawPredict's body is MultiCallbackDispatcher selector 0, so its three parts come
                // from this case, this class's default, and that class.
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "RawPredict").pathParams((RawPredictRequest) apiMessage);
            case 27:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "TestIamPermissions").queryParams((TestIamPermissionsRequest) apiMessage);
            case 28:
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "TestIamPermissions").body((TestIamPermissionsRequest) apiMessage);
            default:
                // Any selector outside 0 to 28, for example 29 or -1, lands here and yields
                // RawPredict's query parameters.
                return StubMethodFields.of(HttpJsonPredictionServiceStub.getMethodDescriptors(), "RawPredict").queryParams((RawPredictRequest) apiMessage);
        }
    }

    /**
     * The selector is taken as given, so values of 29 and above and negative values all behave
     * like the default.
     */
    public PredictionFieldsDispatcher(int selector) {
        this.selector = selector;
    }
}
