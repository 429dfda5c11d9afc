package com.google.cloud.vertexai.api.stub;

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
 * Fields extractors for the prediction HTTP/JSON stub. Every branch calls the same stub, so only
 * the selector decides which helper runs.
 */
public final class PredictionFieldsDispatcher implements FieldsExtractor {
    // Chooses which extractor body this instance runs.
    public final int selector;

    /**
     * Selectors for one request type are scattered rather than grouped. PredictRequest uses 0, 2
     * and 14, DirectPredictRequest uses 11 and 22, and RawPredictRequest uses 26 and the default.
     * Renumbering a case silently changes what every instance built with that number runs.
     */
    @Override
    public final Object extract_2(Object apiMessage) {
        switch (this.selector) {
            case 0:
                return HttpJsonPredictionServiceStub.e((PredictRequest) apiMessage);
            case 1:
                return HttpJsonPredictionServiceStub.e1((ExplainRequest) apiMessage);
            case 2:
                return HttpJsonPredictionServiceStub.Q0((PredictRequest) apiMessage);
            case 3:
                return HttpJsonPredictionServiceStub.g((ExplainRequest) apiMessage);
            case 4:
                return HttpJsonPredictionServiceStub.h0((GenerateContentRequest) apiMessage);
            case 5:
                return HttpJsonPredictionServiceStub.m0((GenerateContentRequest) apiMessage);
            case 6:
                return HttpJsonPredictionServiceStub.w0((GenerateContentRequest) apiMessage);
            case 7:
                return HttpJsonPredictionServiceStub.r((GenerateContentRequest) apiMessage);
            case 8:
                return HttpJsonPredictionServiceStub.X0((GenerateContentRequest) apiMessage);
            case 9:
                return HttpJsonPredictionServiceStub.P((GenerateContentRequest) apiMessage);
            case 10:
                return HttpJsonPredictionServiceStub.g1((ListLocationsRequest) apiMessage);
            case 11:
                return HttpJsonPredictionServiceStub.m1((DirectPredictRequest) apiMessage);
            case 12:
                return HttpJsonPredictionServiceStub.U0((ListLocationsRequest) apiMessage);
            case 13:
                return HttpJsonPredictionServiceStub.o1((ListLocationsRequest) apiMessage);
            case 14:
                return HttpJsonPredictionServiceStub.q1((PredictRequest) apiMessage);
            case 15:
                return HttpJsonPredictionServiceStub.G0((GetLocationRequest) apiMessage);
            case 16:
                return HttpJsonPredictionServiceStub.i1((GetLocationRequest) apiMessage);
            case 17:
                return HttpJsonPredictionServiceStub.p1((GetLocationRequest) apiMessage);
            case 18:
                return HttpJsonPredictionServiceStub.i((SetIamPolicyRequest) apiMessage);
            case 19:
                return HttpJsonPredictionServiceStub.O0((SetIamPolicyRequest) apiMessage);
            case 20:
                return HttpJsonPredictionServiceStub.c((SetIamPolicyRequest) apiMessage);
            case 21:
                return HttpJsonPredictionServiceStub.B0((GetIamPolicyRequest) apiMessage);
            case 22:
                return HttpJsonPredictionServiceStub.c1((DirectPredictRequest) apiMessage);
            case 23:
                return HttpJsonPredictionServiceStub.Z0((GetIamPolicyRequest) apiMessage);
            case 24:
                return HttpJsonPredictionServiceStub.L0((GetIamPolicyRequest) apiMessage);
            case 25:
                return HttpJsonPredictionServiceStub.n1((TestIamPermissionsRequest) apiMessage);
            case 26:
                return HttpJsonPredictionServiceStub.E0((RawPredictRequest) apiMessage);
            case 27:
                return HttpJsonPredictionServiceStub.j0((TestIamPermissionsRequest) apiMessage);
            case 28:
                return HttpJsonPredictionServiceStub.C0((TestIamPermissionsRequest) apiMessage);
            // Catches 29 and every value outside 0 to 28, casting the message to
            // RawPredictRequest.
            default:
                return HttpJsonPredictionServiceStub.M((RawPredictRequest) apiMessage);
        }
    }

    public PredictionFieldsDispatcher(int selector) {
        this.selector = selector;
    }
}
