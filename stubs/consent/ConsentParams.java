// Stand-in for the consent service's request parameters: new ConsentParams() is the builder, new
// ConsentParams(builder) the built parameters.
package consent;

public final class ConsentParams {

    public boolean underAgeOfConsent;

    public ConsentParams() {
    }

    public ConsentParams(ConsentParams builder) {
        underAgeOfConsent = builder.underAgeOfConsent;
    }
}
