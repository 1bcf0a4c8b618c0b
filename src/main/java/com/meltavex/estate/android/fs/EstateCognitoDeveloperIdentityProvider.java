/*
 * Supplies Cognito developer-authenticated credentials whose identity id and token come from the
 * app's own backend through AwsApi. The provider name is fixed. Each refresh drops the old token,
 * blocks on the backend call, and stores the new pair with update before returning the token.
 */
package com.meltavex.estate.android.fs;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;
import com.meltavex.estate.android.network.APIResultTransformer;
import com.meltavex.estate.android.network.api.AwsApi;
import com.meltavex.estate.android.network.entity.AWSAuthToken;

public class EstateCognitoDeveloperIdentityProvider extends AWSAbstractCognitoDeveloperIdentityProvider {

  AwsApi awsApi;

  public EstateCognitoDeveloperIdentityProvider(AwsApi awsApi, String identityPoolId, Regions region) {
    super(null, identityPoolId, region);
    this.awsApi = awsApi;
  }

  @Override
  public String getProviderName() {
    return "cognito-identity.amazonaws.com";
  }

  // Clears the cached token and fetches a fresh identity id and token from the backend.
  @Override
  public String refresh() {
    setToken(null);

    // blockingGet holds the caller's thread for the whole network round trip, and an error from
    // the call is thrown out of refresh.
    AWSAuthToken token =
        awsApi.getAWSAuthToken()
            .compose(new APIResultTransformer<>())
            .blockingGet();

    update(token.getIdentityId(), token.getToken());
    return this.token;
  }
}
