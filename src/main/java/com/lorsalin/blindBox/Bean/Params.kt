/*
 * Declares an empty class with no properties, constructor parameters or behavior.
 */
package com.lorsalin.blindBox.Bean

class Params
