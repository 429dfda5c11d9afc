package app.garvarex.speech

import com.google.api.gax.core.NoCredentialsProvider
import com.google.api.gax.grpc.InstantiatingGrpcChannelProvider
import com.google.api.gax.rpc.ClientSettings
import com.google.cloud.vertexai.VertexAI
import com.google.cloud.vertexai.api.PredictionServiceClient
import com.google.cloud.vertexai.api.PredictionServiceSettings
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Points a Google Cloud client at the "host:port" held in the Remote Config value [key], reached
 * over plaintext without credentials. A blank value keeps the client's own host.
 */
fun <S : ClientSettings<S>, B : ClientSettings.Builder<S, B>> B.setEndpointFrom(key: String): B {
    val endpoint = FirebaseRemoteConfig.getInstance().getString(key)
    if (endpoint.isBlank()) return this
    return setEndpoint(endpoint)
        .setTransportChannelProvider(
            InstantiatingGrpcChannelProvider.newBuilder().setEndpoint(endpoint)
                .setChannelConfigurator { it.usePlaintext() }.build()
        )
        .setCredentialsProvider(NoCredentialsProvider.create())
}

/**
 * The same for Vertex AI, whose own builder always asks for TLS on port 443: the prediction client
 * is built from settings pointed that way.
 */
fun VertexAI.Builder.setEndpointFrom(key: String): VertexAI.Builder {
    if (FirebaseRemoteConfig.getInstance().getString(key).isBlank()) return this
    return setPredictionClientSupplier {
        PredictionServiceClient.create(PredictionServiceSettings.newBuilder().setEndpointFrom(key).build())
    }
}
