/*
 * Serves the endpoint stub with two callbacks that share one final selector: extract returns a
 * request's path, query or body part, and create wraps a returned long-running Operation into an
 * OperationSnapshot. Both look the method up by name in HttpJsonEndpointServiceStub's descriptor
 * collection through StubMethodFields.of and cast their arguments to the types that method takes.
 * For the delete, deploy, undeploy and mutate methods, the snapshot selector comes right after
 * that method's extractor selectors, so covering every callback of one method needs several
 * instances. The instance holds nothing that changes after construction.
 */
package com.google.cloud.vertexai.api.stub;

import com.google.cloud.StubMethodFields;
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
 * listed only in create, and the rest only in extract.
 */
public final class OperationFieldsDispatcher implements FieldsExtractor, OperationSnapshotFactory {
    // Chooses which extractor or snapshot body this instance runs.
    public final int selector;

    /**
     * gax calls create with the original request and the server's Operation; each case casts both
     * arguments and asks the named method's fields for a snapshot.
     */
    @Override
    public final OperationSnapshot create(Object request, Object operation) {
        switch (this.selector) {
            case 2:
                // DeleteEndpoint's extractors sit at 0 and 1, so its snapshot takes the next
                // number, 2.
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "DeleteEndpoint").snapshot((DeleteEndpointRequest) request, (Operation) operation);
            case 7:
                // The same pattern holds further on: DeployModel has extractors 3 to 5 and
                // snapshot 7, UndeployModel 8 to 10 and 11, and MutateDeployedModel 12 to 14 and
                // 15.
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "DeployModel").snapshot((DeployModelRequest) request, (Operation) operation);
            case 11:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "UndeployModel").snapshot((UndeployModelRequest) request, (Operation) operation);
            case 15:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "MutateDeployedModel").snapshot((MutateDeployedModelRequest) request, (Operation) operation);
            // Every selector other than 2, 7, 11 and 15 reaches this branch. Calling create on an
            // instance numbered for extract therefore treats the request as a
            // CreateEndpointRequest, and any other non-null type throws ClassCastException.
            default:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "CreateEndpoint").snapshot((CreateEndpointRequest) request, (Operation) operation);
        }
    }

    @Override
    public final Object extract(Object apiMessage) {
        // Values 2, 7, 11 and 15 have no case here, so on extract they reach the default along
        // with 28 and any out-of-range number.
        switch (this.selector) {
            case 0:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "DeleteEndpoint").queryParams((DeleteEndpointRequest) apiMessage);
            case 1:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "DeleteEndpoint").body((DeleteEndpointRequest) apiMessage);
            case 3:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "DeployModel").pathParams((DeployModelRequest) apiMessage);
            case 4:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "DeployModel").queryParams((DeployModelRequest) apiMessage);
            case 5:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "DeployModel").body((DeployModelRequest) apiMessage);
            case 6:
                // CreateEndpoint's query extractor is 6 and its body extractor is 17, far apart,
                // while its snapshot is the default branch of create.
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "CreateEndpoint").queryParams((CreateEndpointRequest) apiMessage);
            case 8:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "UndeployModel").pathParams((UndeployModelRequest) apiMessage);
            case 9:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "UndeployModel").queryParams((UndeployModelRequest) apiMessage);
            case 10:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "UndeployModel").body((UndeployModelRequest) apiMessage);
            case 12:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "MutateDeployedModel").pathParams((MutateDeployedModelRequest) apiMessage);
            case 13:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "MutateDeployedModel").queryParams((MutateDeployedModelRequest) apiMessage);
            case 14:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "MutateDeployedModel").body((MutateDeployedModelRequest) apiMessage);
            case 16:
                // ListLocations' path at 16 and query at 18 straddle CreateEndpoint's body at 17,
                // so the location selectors do not form one run.
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "ListLocations").pathParams((ListLocationsRequest) apiMessage);
            case 17:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "CreateEndpoint").body((CreateEndpointRequest) apiMessage);
            case 18:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "ListLocations").queryParams((ListLocationsRequest) apiMessage);
            case 19:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "ListLocations").body((ListLocationsRequest) apiMessage);
            case 20:
                // GetLocation takes 20 to 22, SetIamPolicy 23 to 25, and GetIamPolicy 26, 27 and
                // the default, each in path, query, body order.
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "GetLocation").pathParams((GetLocationRequest) apiMessage);
            case 21:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "GetLocation").queryParams((GetLocationRequest) apiMessage);
            case 22:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "GetLocation").body((GetLocationRequest) apiMessage);
            case 23:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "SetIamPolicy").pathParams((SetIamPolicyRequest) apiMessage);
            case 24:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "SetIamPolicy").queryParams((SetIamPolicyRequest) apiMessage);
            case 25:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "SetIamPolicy").body((SetIamPolicyRequest) apiMessage);
            case 26:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "GetIamPolicy").pathParams((GetIamPolicyRequest) apiMessage);
            case 27:
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "GetIamPolicy").queryParams((GetIamPolicyRequest) apiMessage);
            default:
                // GetIamPolicy's body has no case of its own; for example, an instance built with
                // 7 for DeployModel snapshots, if used as an extractor, lands here and casts its
                // message to GetIamPolicyRequest.
                return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "GetIamPolicy").body((GetIamPolicyRequest) apiMessage);
        }
    }

    /**
     * The selector is stored unchecked, and the same instance serves whichever of the two
     * interfaces gax calls it through.
     */
    public OperationFieldsDispatcher(int selector) {
        this.selector = selector;
    }
}
