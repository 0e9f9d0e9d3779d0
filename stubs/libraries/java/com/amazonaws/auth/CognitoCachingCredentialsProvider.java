// STAND-IN for the AWS SDK's com.amazonaws.auth.CognitoCachingCredentialsProvider (the served
// aws-android-sdk-core class asks Amazon Cognito over the network, which this machine cannot reach;
// this is not the real code). It hands out fixed local credentials and nothing leaves the machine.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

/** Hands out fixed local credentials for the identity pool it is given. */
public class CognitoCachingCredentialsProvider implements AWSCredentialsProvider {
    private final String identityPoolId;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
    }

    @Override
    public AWSCredentials getCredentials() {
        return new BasicAWSCredentials("stand-in-" + identityPoolId, "stand-in");
    }

    @Override
    public void refresh() {
    }
}
