package io.grpc.xds.shaded.io.envoyproxy.envoy.extensions.load_balancing_policies.client_side_weighted_round_robin.v3;

import com.google.protobuf.Descriptors;
import com.google.protobuf.DurationProto;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.WrappersProto;

import io.grpc.xds.shaded.io.envoyproxy.pgv.validate.Validate;
import io.grpc.xds.shaded.udpa.annotations.Status;

public final class ClientSideWeightedRoundRobinProto {
    private static Descriptors.FileDescriptor
            descriptor;
    static final Descriptors.Descriptor
            internal_static_envoy_extensions_load_balancing_policies_client_side_weighted_round_robin_v3_ClientSideWeightedRoundRobin_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable
            internal_static_envoy_extensions_load_balancing_policies_client_side_weighted_round_robin_v3_ClientSideWeightedRoundRobin_fieldAccessorTable;

    private ClientSideWeightedRoundRobinProto() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        String[] descriptorData = {"\nsenvoy/extensions/load_balancing_policies/client_side_weighted_round_robin/v3/client_side_weighted_round_robin.proto\u0012Lenvoy.extensions.load_balancing_policies.client_side_weighted_round_robin.v3\u001a\u001egoogle/protobuf/duration" +
                ".proto\u001a\u001egoogle/protobuf/wrappers.proto\u001a\u001dudpa/annotations/status.proto\u001a\u0017validate/validate.proto\"\u0089\u0003\n\u001cClientSideWeightedRoundRobin\u0012:\n\u0016enable_oo" +
                "b_load_report\u0018\u0001 \u0001(\u000b2\u001a.google.protobuf.BoolValue\u00127\n\u0014oob_reporting_period\u0018\u0002 \u0001(\u000b2\u0019.googl" +
                "e.protobuf.Duration\u00122\n\u000fblackout_period\u0018\u0003 \u0001(\u000b2\u0019.google.proto" +
                "buf.Duration\u0012;\n\u0018weight_expiration_period\u0018\u0004 \u0001(\u000b2\u0019.google.protob" +
                "uf.Duration\u00127\n\u0014weight_update_period\u0018\u0005 \u0001(\u000b2\u0019.google.protobuf." +
                "Duration\u0012J\n\u0019error_utilization_penalty\u0018\u0006 \u0001(\u000b2\u001b.google.protobuf.Float" +
                "ValueB\n\u00faB\u0007\n\u0005-\0\0\0\0B\u00a2\u0002\nZio.envoyproxy.envoy.extensions.load_balancing_policies.client_" +
                "side_weighted_round_robin.v3B!ClientSideWeightedRoundRobinProtoP\u0001Z\u0096\u0001github.com/envoypr" +
                "oxy/go-control-plane/envoy/extensions/load_balancing_policies/client_side_weighted_r" +
                "ound_robin/v3;client_side_weighted_round_robinv3\u00ba\u0080\u00c8\u00d1\u0006\u0002\u0010\u0002b\u0006proto3"};
        descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new Descriptors.FileDescriptor[]{DurationProto.getDescriptor(), WrappersProto.getDescriptor(), Status.getDescriptor(),
        Validate.getDescriptor()});
        internal_static_envoy_extensions_load_balancing_policies_client_side_weighted_round_robin_v3_ClientSideWeightedRoundRobin_descriptor = getDescriptor().getMessageTypes().get(0);
        internal_static_envoy_extensions_load_balancing_policies_client_side_weighted_round_robin_v3_ClientSideWeightedRoundRobin_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_envoy_extensions_load_balancing_policies_client_side_weighted_round_robin_v3_ClientSideWeightedRoundRobin_descriptor, new String[]{"EnableOobLoadReport", "OobReportingPeriod", "BlackoutPeriod", "WeightExpirationPeriod", "WeightUpdatePeriod", "ErrorUtilizationPenalty"});
        ExtensionRegistry registry = ExtensionRegistry.newInstance();
        registry.add(Status.fileStatus);
        registry.add(Validate.rules);
        Descriptors.FileDescriptor.internalUpdateFileDescriptor(descriptor, registry);
        DurationProto.getDescriptor();
        WrappersProto.getDescriptor();
        Status.getDescriptor();
        Validate.getDescriptor();
    }
}
