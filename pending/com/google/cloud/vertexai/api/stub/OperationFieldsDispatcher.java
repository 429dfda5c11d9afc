package com.google.cloud.vertexai.api.stub;

import com.google.api.gax.httpjson.FieldsExtractor;
import com.google.api.gax.httpjson.OperationSnapshotFactory;
import com.google.api.gax.longrunning.OperationSnapshot;
import com.google.cloud.location.GetLocationRequest;
import com.google.cloud.location.ListLocationsRequest;
import com.google.cloud.vertexai.api.CreateEndpointRequest;
import com.google.cloud.vertexai.api.DeleteEndpointRequest;
import com.google.cloud.vertexai.api.DeployModelRequest;
import com.google.cloud.vertexai.api.MutateDeployedModelRequest;
import com.google.cloud.vertexai.api.UndeployModelRequest;
import com.google.iam.v1.GetIamPolicyRequest;
import com.google.iam.v1.SetIamPolicyRequest;
import com.google.longrunning.Operation;

/**
 * Covers two HTTP/JSON callbacks, fields extraction and operation-snapshot creation, with one
 * integer selector. The selector values are split between the two methods: 2, 7, 11 and 15 are
 * listed only in create, and the rest only in extract_2.
 */
public final class OperationFieldsDispatcher implements FieldsExtractor, OperationSnapshotFactory {
    // Chooses which extractor or snapshot body this instance runs.
    public final int selector;

    /**
     * Both arguments are cast, so the request and the returned Operation must match the types the
     * selector names.
     */
    @Override
    public final OperationSnapshot create(Object obj, Object obj2) {
        switch (this.selector) {
            case 2:
                return HttpJsonEndpointServiceStub.r1((DeleteEndpointRequest) obj, (Operation) obj2);
            case 7:
                return HttpJsonEndpointServiceStub.I0((DeployModelRequest) obj, (Operation) obj2);
            case 11:
                return HttpJsonEndpointServiceStub.N0((UndeployModelRequest) obj, (Operation) obj2);
            case 15:
                return HttpJsonEndpointServiceStub.f1((MutateDeployedModelRequest) obj, (Operation) obj2);
            // Every selector other than 2, 7, 11 and 15 reaches this branch. Calling create on an
            // instance numbered for extract_2 therefore treats the request as a
            // CreateEndpointRequest, and any other non-null type throws ClassCastException.
            default:
                return HttpJsonEndpointServiceStub.b1((CreateEndpointRequest) obj, (Operation) obj2);
        }
    }

    /**
     * Several selectors read the same request type, one helper each. For example, 0 and 1 both
     * take DeleteEndpointRequest, and 3, 4 and 5 all take DeployModelRequest.
     */
    @Override
    public final Object extract_2(Object apiMessage) {
        switch (this.selector) {
            case 0:
                return HttpJsonEndpointServiceStub.m1((DeleteEndpointRequest) apiMessage);
            case 1:
                return HttpJsonEndpointServiceStub.n1((DeleteEndpointRequest) apiMessage);
            case 3:
                return HttpJsonEndpointServiceStub.Z0((DeployModelRequest) apiMessage);
            case 4:
                return HttpJsonEndpointServiceStub.g1((DeployModelRequest) apiMessage);
            case 5:
                return HttpJsonEndpointServiceStub.d1((DeployModelRequest) apiMessage);
            case 6:
                return HttpJsonEndpointServiceStub.c1((CreateEndpointRequest) apiMessage);
            case 8:
                return HttpJsonEndpointServiceStub.Q0((UndeployModelRequest) apiMessage);
            case 9:
                return HttpJsonEndpointServiceStub.M0((UndeployModelRequest) apiMessage);
            case 10:
                return HttpJsonEndpointServiceStub.B0((UndeployModelRequest) apiMessage);
            case 12:
                return HttpJsonEndpointServiceStub.M((MutateDeployedModelRequest) apiMessage);
            case 13:
                return HttpJsonEndpointServiceStub.o1((MutateDeployedModelRequest) apiMessage);
            case 14:
                return HttpJsonEndpointServiceStub.e((MutateDeployedModelRequest) apiMessage);
            case 16:
                return HttpJsonEndpointServiceStub.j1((ListLocationsRequest) apiMessage);
            case 17:
                return HttpJsonEndpointServiceStub.i((CreateEndpointRequest) apiMessage);
            case 18:
                return HttpJsonEndpointServiceStub.K0((ListLocationsRequest) apiMessage);
            case 19:
                return HttpJsonEndpointServiceStub.G0((ListLocationsRequest) apiMessage);
            case 20:
                return HttpJsonEndpointServiceStub.D0((GetLocationRequest) apiMessage);
            case 21:
                return HttpJsonEndpointServiceStub.W0((GetLocationRequest) apiMessage);
            case 22:
                return HttpJsonEndpointServiceStub.T0((GetLocationRequest) apiMessage);
            case 23:
                return HttpJsonEndpointServiceStub.P((SetIamPolicyRequest) apiMessage);
            case 24:
                return HttpJsonEndpointServiceStub.C0((SetIamPolicyRequest) apiMessage);
            case 25:
                return HttpJsonEndpointServiceStub.e1((SetIamPolicyRequest) apiMessage);
            case 26:
                return HttpJsonEndpointServiceStub.E0((GetIamPolicyRequest) apiMessage);
            case 27:
                return HttpJsonEndpointServiceStub.j0((GetIamPolicyRequest) apiMessage);
            // Reached by 28 and by every unlisted value, including the create selectors 2, 7, 11
            // and 15. Such an instance ends in a cast to GetIamPolicyRequest.
            default:
                return HttpJsonEndpointServiceStub.Y0((GetIamPolicyRequest) apiMessage);
        }
    }

    public OperationFieldsDispatcher(int selector) {
        this.selector = selector;
    }
}
