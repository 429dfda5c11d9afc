/*
 * Builds AWS credentials from the remote strings aws_access_key and aws_secret_key, fetching both
 * on each invocation.
 */
package aws

import com.amazonaws.auth.BasicAWSCredentials
import app.garvarex.util.getRemoteString

object AwsCredentialsFactory : () -> BasicAWSCredentials {
    override fun invoke(): BasicAWSCredentials {
        val key = getRemoteString("aws_access_key")
        val secret = getRemoteString("aws_secret_key")
        return BasicAWSCredentials(key, secret)
    }
}
