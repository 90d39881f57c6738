/*
 * Declares an empty billing class with no members or behaviour.
 */
package com.brivezo.billing;

public class BillingInterface
{
}
