package support

/** The helper slot that UpdateService declares (`updateHelper`); the service creates none and calls no member of it. */
class UpdateHelper
