// Stand-in for the Unity Mediation SDK (not served here; an ad service is not rebuilt): called members only.
package com.unity3d.mediation;

public class InitializationConfiguration {
    private final String gameId;
    private final IInitializationListener listener;

    private InitializationConfiguration(String gameId, IInitializationListener listener) {
        this.gameId = gameId;
        this.listener = listener;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getGameId() {
        return gameId;
    }

    public IInitializationListener getInitializationListener() {
        return listener;
    }

    public static class Builder {
        private String gameId;
        private IInitializationListener listener;

        public Builder setGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public Builder setInitializationListener(IInitializationListener listener) {
            this.listener = listener;
            return this;
        }

        public InitializationConfiguration build() {
            return new InitializationConfiguration(gameId, listener);
        }
    }
}
